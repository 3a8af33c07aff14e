/*
 * Computes Pearson's correlation through Commons Math over the positions where neither array holds
 * NaN.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

public class PearsonCorrelation implements DistanceMeasure{
	
	public PearsonCorrelation() {
	}

	@Override
	public float calc(float[] xi, float[] yi) {
		List<Double> x = new ArrayList<Double>();
		List<Double> y = new ArrayList<Double>();
		// The loop follows xi's length, so yi must be at least as long.
		for (int i = 0; i < xi.length; i++) {
			if (Float.isNaN(xi[i]) || Float.isNaN(yi[i])) {
				continue;
			}

			x.add((double) xi[i]);
			y.add((double) yi[i]);
		}
		// Fewer than two usable pairs give NaN instead of calling the library.
		if (x.size() < 2) {
			return Float.NaN;
		} else {
			return (float) new PearsonsCorrelation().correlation(
					ArrayUtils.toPrimitive(x.toArray(new Double[0])),
					ArrayUtils.toPrimitive(y.toArray(new Double[0])));
		}
	}
}
