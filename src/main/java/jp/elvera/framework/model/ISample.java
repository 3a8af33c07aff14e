package jp.elvera.framework.model;

/**
 * シリーズのサンプルを表します。
 *
 */
public interface ISample {
}
