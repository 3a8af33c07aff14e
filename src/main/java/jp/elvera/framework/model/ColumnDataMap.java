package jp.elvera.framework.model;

/**
 * プラットフォームの列データを表します。
 *
 */
public interface ColumnDataMap {
}
