/*
 * Computes the uncentered correlation, the dot product over the product of norms, across non-NaN
 * pairs up to the shorter length.
 */
package jp.elvera.framework.math;

public class StandardCorrelation implements DistanceMeasure{
	public StandardCorrelation() {
	}

	@Override
	public float calc(float[] xi, float[] yi) {
		if (xi == null || yi == null) {
			return Float.NaN;
		}

		double correlation = 0.0;
		double aa = 0.0;
		double bb = 0.0;
		int n = (xi.length < yi.length) ? xi.length : yi.length;
		for (int i = 0; i < n; i++) {
			if (Float.isNaN(xi[i]) || Float.isNaN(yi[i])) {
				continue;
			}

			correlation += xi[i] * yi[i];
			aa += (xi[i] * xi[i]);
			bb += (yi[i] * yi[i]);
		}

		// A zero norm gives NaN; [1,0] and [1,1] give 1/√2 ≈ 0.707.
		if (aa == 0.0 || bb == 0.0) {
			return Float.NaN;
		} else {
			return (float)(correlation / (Math.sqrt(aa * bb)));
		}
	}
}
