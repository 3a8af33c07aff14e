package jp.elvera.framework.ui.chart;

import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang3.Range;

/**
 * Converts between the {@code max} scope bound value and the {@code max} text
 * field string. When the max value corresponds to the automatic (auto-scale)
 * maximum, the field shows the sentinel {@code "max"}; otherwise it shows the
 * formatted numeric value, and parsing an arbitrary numeric value switches back
 * to manual scale.
 */
abstract class MaxBoundCodec {

    MaxBoundCodec(final AxisModelHolder owner) {
    }

    abstract SignalAxisModel getAxisModel();

    String formatMax(final Range<Float> scope) {
        final SignalAxisModel axisModel = getAxisModel();
        final float maxValue = scope.getMaximum().floatValue();
        // The sentinel is shown only when auto max is on and the bound equals the model's max
        // exactly. Any float difference shows the number instead.
        if (axisModel.isMaxUsed() && axisModel.getMax() == maxValue) {
            return "max";
        } else {
            return CorrelationScatterPlotPanel.COUNT_FORMAT
                    .format(maxValue);
        }
    }

    Range<Float> parseMax(final String text) {
        final SignalAxisModel axisModel = getAxisModel();
        // The sentinel match is case-sensitive. It turns auto max back on and returns the model's
        // own scope.
        if (text.equals("max")) {
            axisModel.setMaxUsed(true);
            return axisModel.getScope();
        } else {
            // Manual scale is set before parsing. Text that cannot be parsed therefore still
            // leaves auto max off, and the unchanged scope is returned.
            axisModel.setMaxUsed(false);
            try {
                // Commas are stripped so grouped text such as 1,234.5 parses back to 1234.5.
                final String valueText = text.replaceAll(",", "");
                final float newValue = Float.parseFloat(valueText);
                return Range.between(axisModel.getScopeMin(), Float.valueOf(newValue));
            } catch (Exception e) {
                return axisModel.getScope();
            }
        }
    }
}
