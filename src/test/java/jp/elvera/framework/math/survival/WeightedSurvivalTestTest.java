package jp.elvera.framework.math.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.biojava.nbio.survival.kaplanmeier.figure.CensorStatus;
import org.junit.jupiter.api.Test;

class WeightedSurvivalTestTest {

    private static CensorStatus s(double time, String censored) {
        return new CensorStatus("g", time, censored);
    }

    // Event times 1: n 3+3, d 1 (baseline); 2: n 2+2, d 2+1 (tied); 3: one at risk, no term.
    // Per time, observed - expected = 0.5 and 0.5, variance 0.25 and 0.25.
    private final List<CensorStatus> baseline = List.of(s(1, "1"), s(2, "1"), s(2, "1"));
    private final List<CensorStatus> comparison = List.of(s(1.5, "0"), s(2, "1"), s(3, "1"));

    @Test
    void logRankCountsEachEventTimeOnce() {
        // chi2 = 1^2 / 0.5 = 2, p = erfc(1).
        assertEquals(0.1572992070502851, new LogRankTest().pValue(baseline, comparison), 1e-9);
    }

    @Test
    void wilcoxonWeightsByNumberAtRisk() {
        // U = 6 * 0.5 + 4 * 0.5 = 5, V = 36 * 0.25 + 16 * 0.25 = 13, chi2 = 25 / 13.
        assertEquals(0.16551785869747002, new WilcoxonTest().pValue(baseline, comparison), 1e-9);
    }
}
