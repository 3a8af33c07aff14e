package jp.elvera.framework.math.survival;

public class LogRankTest extends WeightedSurvivalTest {

    /**
     * A constant weight of 1 gives every event time equal weight.
     */
    @Override
    public double weight(double baseline) {
        return 1.0;
    }

}
