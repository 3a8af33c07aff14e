/*
 * Computes Spearman's rank correlation through Commons Math over the positions where neither array
 * holds NaN, and returns NaN when fewer than two usable pairs remain.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.ranking.NaNStrategy;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class SpearmanCorrelation implements DistanceMeasure {

	public SpearmanCorrelation() {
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
		if (x.size() < 2) {
			return Float.NaN;
		} else {
			SpearmansCorrelation correlation;
			// No NaN reaches the ranking, so the MAXIMAL NaN strategy never acts.
			correlation = new SpearmansCorrelation(
					new NaturalRanking(
							NaNStrategy.MAXIMAL));
			return (float)correlation.correlation(
					ArrayUtils.toPrimitive(x.toArray(new Double[0])),
					ArrayUtils.toPrimitive(y.toArray(new Double[0])));
		}
	}
}
