package jp.elvera.framework.filter.histogram;

/**
 * ヒストグラムの軸のタイプです。
 */
public enum Scale {
	/** 線形軸 */
	LINEAR,
	/** 対数軸 */
	LOG
}
