/*
 * Computes a two-group survival p-value from lists of CensorStatus, and leaves the weight for each
 * event time to subclasses. pValue first builds per-subject risk-set counts for both groups with
 * riskSets. It then visits each distinct event time once, pairing the stored counts of that
 * subject's own group with counts of the other group taken on the spot. Each time adds the
 * weighted observed-minus-expected events of the baseline and their variance, and the resulting
 * ratio is tested against chi-squared with one degree of freedom.
 */
package jp.elvera.framework.math.survival;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.biojava.nbio.survival.kaplanmeier.figure.CensorStatus;

/**
 * 重み付き統計検定
 */
abstract class WeightedSurvivalTest {

    /**
     * Receives the pooled count of subjects from both groups at risk at the event time.
     */
    protected abstract double weight(double atRisk);

    public double pValue(List<CensorStatus> baseline, List<CensorStatus> comparison) {
        List<RiskSetCounts> riskSetCountsList1 = riskSets(baseline);
        List<RiskSetCounts> riskSetCountsList2 = riskSets(comparison);
        // compute the test statistic
        double expectedEvents, deviationSum = 0.0, varianceSum = 0.0;
        // Position of c in its own list; it rises for every subject, event or not, so get(ii)
        // always reads that subject's own counts.
        int ii = 0;
        // Each distinct event time adds its term once: the counts below already hold every tied
        // event of both groups, so later events at a time already seen are skipped.
        Set<Double> eventTimes = new HashSet<>();
        for (CensorStatus c : baseline) {
            if (CensorType.isCensored(c) && eventTimes.add(c.time)) {
                double atRiskSample2 = 0., nrEventsSample2 = 0., eventsSample1 = 0., atRiskSample1 = 0.;
                for (CensorStatus cur : comparison) {
                    if (c.time < cur.time) {
                        atRiskSample2++;
                    } else if (Objects.equals(c.time, cur.time)) {
                        atRiskSample2++;
                        if (CensorType.isCensored(cur)) {
                            nrEventsSample2++;
                        }
                    }
                }
                eventsSample1 = riskSetCountsList1.get(ii).events;
                atRiskSample1 = riskSetCountsList1.get(ii).atRisk;
                double totalEvents = nrEventsSample2 + eventsSample1;
                double totalAtRisk = atRiskSample2 + atRiskSample1;
                // Example: baseline 3 at risk with 1 event and comparison 2 at risk with 1 event
                // give expected 3*2/5 = 1.2, a deviation term of -0.2w and a variance of w²*36/100
                // = 0.36w².
                expectedEvents = atRiskSample1 * totalEvents / totalAtRisk;
                deviationSum += weight(totalAtRisk) * (eventsSample1 - expectedEvents);
                // Hypergeometric variance term; with one subject at risk it is 0 (skipped, as
                // totalAtRisk - 1 would give 0/0).
                if (totalAtRisk > 1) varianceSum += Math.pow(weight(totalAtRisk), 2.) * (atRiskSample2 * atRiskSample1 * totalEvents * (totalAtRisk - totalEvents) / (Math.pow(totalAtRisk, 2.) * (totalAtRisk - 1.)));
            }
            ii++;
        }
        // Restarts the index for the comparison list.
        ii = 0;
        for (CensorStatus c : comparison) {
            if (CensorType.isCensored(c) && eventTimes.add(c.time)) {
                double atRiskSample2 = 0., nrEventsSample2 = 0., eventsSample1 = 0., atRiskSample1 = 0.;
                for (CensorStatus cur : baseline) {
                    if (c.time < cur.time) {
                        atRiskSample2++;
                    } else if (Objects.equals(c.time, cur.time)) {
                        atRiskSample2++;
                        if (CensorType.isCensored(cur)) {
                            nrEventsSample2++;
                        }
                    }
                }
                // Names are swapped in this loop: the inline counts belong to the baseline, and
                // the list entry belongs to the comparison subject.
                eventsSample1 = riskSetCountsList2.get(ii).events;
                atRiskSample1 = riskSetCountsList2.get(ii).atRisk;
                double totalEvents = nrEventsSample2 + eventsSample1;
                double totalAtRisk = atRiskSample2 + atRiskSample1;
                // This is still the baseline's observed minus expected, so both loops add to one
                // signed sum.
                expectedEvents = atRiskSample2 * totalEvents / totalAtRisk;
                deviationSum += weight(totalAtRisk) * (nrEventsSample2 - expectedEvents);
                if (totalAtRisk > 1) varianceSum += Math.pow(weight(totalAtRisk), 2.) * (atRiskSample2 * atRiskSample1 * totalEvents * (totalAtRisk - totalEvents) / (Math.pow(totalAtRisk, 2.) * (totalAtRisk - 1.)));
            }
            ii++;
        }
        // E.g. a deviation of -0.2 and a variance of 0.36 give a statistic of about 0.111.
        return 1.0 - new ChiSquaredDistribution(1).cumulativeProbability(Math.pow(deviationSum, 2.0) / (varianceSum));
    }

    /**
     * For each subject, counts the members whose time is at or after its own and, of those exactly
     * at that time, how many pass isCensored. E.g. times 2, 5, 5 with the first and last passing
     * give atRisk 3, events 1 for the first subject, then atRisk 2, events 1 for each of the other
     * two.
     */
    private List<RiskSetCounts> riskSets(List<CensorStatus> group) {
        int size = group.size();
        List<RiskSetCounts> riskSetCountsList = new ArrayList<>(size);
        group.forEach(v -> riskSetCountsList.add(new RiskSetCounts()));
        for (int i = 0; i < size; i++) {
            CensorStatus cs = group.get(i);
            RiskSetCounts riskSetCounts = riskSetCountsList.get(i);
            group.forEach(cur -> {
                if (cs.time < cur.time) {
                    riskSetCounts.atRisk++;
                } else if (Objects.equals(cs.time, cur.time)) {
                    riskSetCounts.atRisk++;
                    if (CensorType.isCensored(cur)) {
                        riskSetCounts.events++;
                    }
                }
            });
        }
        return riskSetCountsList;
    }

}
