package jp.elvera.framework.preference;

/**
 * 設定を管理するマネージャを表します。
 *
 */
public interface IPreferenceManager {

    /**
     * プラットフォームの設定を返します。null は返しません。
     */
    IPlatformPreference getPlatformPreference();
}
