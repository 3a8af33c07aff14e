package jp.elvera.framework.model;

/**
 * シリーズのサンプルごとのフラグを表します。
 *
 */
public interface ISampleFlagMap extends ISeriesElement {
}
