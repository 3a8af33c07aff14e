/*
 * Gives every event time the same weight of 1 in WeightedSurvivalTest.
 */
package jp.elvera.framework.math.survival;

public class LogRankTest extends WeightedSurvivalTest {

    @Override
    public double weight(double atRisk) {
        return 1.0;
    }

}
