package jp.elvera.framework.plugin;

/**
 * プラグインを管理するマネージャを表します。
 *
 */
public interface IPluginManager {
}
