/*
 * Holds a median helper that skips null entries.
 */
package jp.elvera.framework.math;

import java.util.Arrays;
import java.util.Objects;

/**
 * 数値計算のユーティリティです。
 */
public final class SubioMath {

	private SubioMath() {
	}

	/**
	 * 中央値を返します。値のない(null)要素は除き、何も残らない場合はNaNを返します。
	 */
	public static float getMedian(Float[] values) {
		final Float[] sorted = Arrays.stream(values).filter(Objects::nonNull).sorted().toArray(Float[]::new);
		final int n = sorted.length;
		if (n == 0) {
			return Float.NaN;
		}
		// Example: {3, null, 1, 2, 4} leaves [1, 2, 3, 4], so n is 4 and the median is (2 + 3) / 2
		// = 2.5.
		return (n % 2 == 1) ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2f;
	}
}
