/*
 * Carries a failed license activation's error code and message to the superclass, along with the
 * activation URL and, where known, the license key. The codes fall into bands: the 100s are
 * host-side failures, the 200s are server communication and key saving, 400 and 500 are errors the
 * server reports, and 600 is anything else. canSaveLog reads the band to decide whether the
 * failure may be logged.
 */
package jp.elvera.framework.exception;

import java.util.logging.Logger;

/**
 * ライセンスアクティベーションで発生した例外です。
 */
public class ActivationFailedException extends FrameworkException {
	/** ロガー */
	private static final Logger logger = Logger.getLogger(ActivationFailedException.class.getName());

	/** ライセンスキー */
	private final String keyString;

	/** アクティベーション実行時に利用したURL */
	private final String actionURL;

	/** ホスト情報取得時のエラーを示します */
	public static final int HOST_INFO_ERROR = 100;

	/** ホストのシリアル取得時のエラーを示します */
	public static final int HOST_SERIAL_ERROR = 101;

	/** ホストのシリアルの暗号化に失敗した */
	public static final int HOST_ENCRYPTION_ERROR = 102;

	/** ホストのシリアルの長さが不正である */
	public static final int HOST_WRONG_SERIAL_NUMBER_LENGTH_ERROR = 103;

	/** ホストのシリアルが不正な文字を含む */
	public static final int HOST_INVALID_SERIAL_NUMBER_ERROR = 104;

	/** サーバーとの接続に失敗した */
	public static final int SERVER_CONNECTION_ERROR = 200;

	/** サーバーへのデータ送信に失敗した */
	public static final int SERVER_POSTING_ERROR = 201;

	/** サーバーからの応答が不正である */
	public static final int SERVER_RESPONSE_ERROR = 202;

	/** 取得したライセンスキーの保存に失敗した */
	public static final int HOST_SAVING_ERROR = 203;

	/** サーバーが返したクライアント側のエラー */
	public static final int SERVER_CLIENT_ERROR = 400;

	/** サーバーの内部エラー */
	public static final int SERVER_INTERNAL_ERROR = 500;

	/** 予想外のエラー */
	public static final int UNEXPECTED_ERROR = 600;

	public ActivationFailedException(final int errorCode, final String message, final String actionURL) {
		// Delegates with a null key, so getKeyString returns null for exceptions built this way.
		this(errorCode, message, actionURL, null);
	}

	public ActivationFailedException(final int errorCode, final String message, final String actionURL,
			final String keyString) {

		super(errorCode, message);
		this.actionURL = actionURL;
		this.keyString = keyString;
	}

	/**
	 * この例外についてログを保存できるか否かを返します。
	 * @return ログの保存が有効か否か
	 */
	public boolean canSaveLog() {
		boolean result = false;
		// True for 200 through 299 and for 400 through 499, so 203 saving errors and 400 client
		// errors qualify. It is false for 101 serial errors, 500 internal errors and 600
		// unexpected errors.
		if (ActivationFailedException.SERVER_CONNECTION_ERROR <= this.errorCode
				&& this.errorCode < 300)
			result = true;
		else if (ActivationFailedException.SERVER_CLIENT_ERROR <= this.errorCode
				&& this.errorCode < ActivationFailedException.SERVER_INTERNAL_ERROR)
			result = true;

		return result;
	}

	public String getKeyString() {
		return keyString;
	}

	public String getActionURL() {
		return actionURL;
	}
}
