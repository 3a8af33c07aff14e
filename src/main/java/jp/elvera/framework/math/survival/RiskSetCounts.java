/*
 * Per-subject tallies filled by riskSets: subjects at or after that subject's time, and events
 * exactly at it.
 */
package jp.elvera.framework.math.survival;

import org.apache.commons.lang3.builder.ToStringBuilder;

final class RiskSetCounts {

    double atRisk = 0.0;

    double events = 0.0;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
