/*
 * Checked exception that pairs a message with an integer error code, kept in a protected field for
 * subclasses to read.
 */
package jp.elvera.framework.exception;

/**
 * フレームワークで発生する、エラーコードを持つ例外の基底クラスです。
 */
public class FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	/** エラーコード */
	protected final int errorCode;

	public FrameworkException(final int errorCode, final String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
