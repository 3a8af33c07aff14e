/*
 * Base for tests across several groups. Each addGroup call appends one group's values, and
 * subclasses compute a p-value from them.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 複数グループの検定の基底クラスです。
 */
public abstract class MultiGroupTest {

	/** グループごとのサンプル値 */
	protected Collection<double[]> sampleList = new ArrayList<double[]>();

	public void addGroup(double[] values) {
		sampleList.add(values);
	}

	public abstract double calcPValue();
}
