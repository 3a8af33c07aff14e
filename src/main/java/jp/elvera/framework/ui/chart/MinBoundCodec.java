package jp.elvera.framework.ui.chart;

import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang3.Range;

/**
 * Converts between the {@code min} scope bound value and the {@code min} text
 * field string. When the min value corresponds to the automatic (auto-scale)
 * minimum, the field shows the sentinel {@code "min"}; otherwise it shows the
 * formatted numeric value, and parsing an arbitrary numeric value switches back
 * to manual scale.
 */
abstract class MinBoundCodec {

    MinBoundCodec(final AxisModelHolder owner) {
    }

    abstract SignalAxisModel getAxisModel();

    String formatMin(final Range<Float> scope) {
        final SignalAxisModel axisModel = getAxisModel();
        final float minValue = scope.getMinimum().floatValue();
        // The sentinel is shown only when auto min is on and the bound equals the model's min
        // exactly. Any float difference shows the number instead.
        if (axisModel.isMinUsed() && axisModel.getMin() == minValue) {
            return "min";
        } else {
            return CorrelationScatterPlotPanel.COUNT_FORMAT
                    .format(minValue);
        }
    }

    Range<Float> parseMin(final String text) {
        final SignalAxisModel axisModel = getAxisModel();
        // The sentinel match is case-sensitive. It turns auto min back on and returns the model's
        // own scope.
        if (text.equals("min")) {
            axisModel.setMinUsed(true);
            return axisModel.getScope();
        } else {
            // Manual scale is set before parsing. Text that cannot be parsed therefore still
            // leaves auto min off, and the unchanged scope is returned.
            axisModel.setMinUsed(false);
            try {
                // Commas are stripped so grouped text such as 1,234.5 parses back to 1234.5.
                final String valueText = text.replaceAll(",", "");
                final float newValue = Float.parseFloat(valueText);
                return Range.between(Float.valueOf(newValue), axisModel.getScopeMax());
            } catch (Exception e) {
                return axisModel.getScope();
            }
        }
    }
}
