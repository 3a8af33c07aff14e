/*
 * Declares a distance or similarity computed between two float vectors.
 */
package jp.elvera.framework.math;

/**
 * 2つのベクトル間の距離（類似度）を計算します。
 */
public interface DistanceMeasure {

	float calc(float[] xi, float[] yi);
}
