package jp.elvera.framework.model;

/**
 * 生物学的テーブルを表します。
 *
 */
public interface IBiologicalTable {
}
