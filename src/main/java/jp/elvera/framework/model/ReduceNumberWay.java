/*
 * Lists the ways a region's interval count can be reduced, each showing its display name through
 * toString.
 */
package jp.elvera.framework.model;

/**
 *
 * リージョンの区間数を削減する際に、どのような処理を行うのかを定義した列挙型。
 *
 */
public enum ReduceNumberWay {
	
	/** 元のリージョンのまま */
	ORIGINAL("Original"),
	/** 区間単位で削減する */
	INTERVALS("Intervals"),
	/** ビン単位で削減する */
	BINS("Bins");
	
	/** 表示名 */
	private String name;
	
	/**
	 * 表示名を指定して生成する。
	 *
	 */
	ReduceNumberWay(String name) {
		this.name = name;
	}
	
	/**
	 * 表示名を返す。
	 *
	 */
	@Override
	public String toString() {
		return name;
	}
}
