/*
 * Scores similarity as one minus the mean squared difference over paired positions, up to the
 * shorter length, where neither value is NaN.
 */
package jp.elvera.framework.math;

public class Euclidean implements DistanceMeasure{

    public Euclidean() {
    }

    @Override
    public float calc(float[] xi, float[] yi) {
        if (xi == null || yi == null) {
            return Float.NaN;
        }

        double correlation = 0.0;
        int n = (xi.length < yi.length) ? xi.length : yi.length;
        int count = 0;
        for (int i = 0; i < n; i++) {
            //カウントを増やす
            if (Float.isNaN(xi[i]) || Float.isNaN(yi[i])) {
                continue;
            }

            double temp = xi[i] - yi[i];
            correlation += temp * temp;
            count++;
        }
        // [1,2] against [2,2] gives 1 - 1/2 = 0.5, and no usable pairs give 0.0/0 = NaN.
        return (float) (1.0 - (correlation / count));
    }
}
