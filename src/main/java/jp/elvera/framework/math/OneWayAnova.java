/*
 * Returns the one-way ANOVA p-value of the inherited sampleList, computed by Commons Math.
 */
package jp.elvera.framework.math;

public class OneWayAnova extends MultiGroupTest {
	org.apache.commons.math3.stat.inference.OneWayAnova anovaTest;
	
	public OneWayAnova() {
		anovaTest = new org.apache.commons.math3.stat.inference.OneWayAnova();
	}

	@Override
	public double calcPValue() {
		return anovaTest.anovaPValue(sampleList);
	}

}
