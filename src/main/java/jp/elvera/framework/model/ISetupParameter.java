package jp.elvera.framework.model;

/**
 * シリーズの設定パラメータを表します。
 *
 */
public interface ISetupParameter {
}
