/*
 * Weights each event time by the pooled count at risk, so earlier times count more.
 */
package jp.elvera.framework.math.survival;

public class WilcoxonTest extends WeightedSurvivalTest {

    @Override
    public double weight(double atRisk) {
        return atRisk;
    }

}
