/*
 * Keeps each sample group's horizontal and vertical scores, and the points built from them, in
 * step with the owner's selection model. updateFromSelectionModel fills both score maps from the
 * model's arrays in sampleGroupList order and then rebuilds the point map. With no selection model
 * it clears everything through resetAll. The score maps are the caller's own objects, so the
 * caller sees every change made here.
 */
package jp.elvera.framework.ui.chart;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang3.Range;

class ScatterDataUpdater {
    final CorrelationScatterPlotPanel owner;

    /**
     * Raw maps from ISampleGroup to boxed Float scores.
     */
    private final Map horizontalValues;
    private final Map verticalValues;
    /**
     * Rebuilt from the two score maps; keys are groups and values are Point2D.Float.
     */
    private final Map locations;

    private SignalAxisModel horizontalModel;
    private SignalAxisModel verticalModel;

    ScatterDataUpdater(CorrelationScatterPlotPanel owner, SignalAxisModel horizontalModel, SignalAxisModel verticalModel, Map horizontalValues, Map verticalValues) {
        this.owner = owner;
        locations = new HashMap();
        this.horizontalModel = horizontalModel;
        this.verticalModel = verticalModel;
        this.horizontalValues = horizontalValues;
        this.verticalValues = verticalValues;

    }

    void updateFromSelectionModel() {
        if (owner.selectionModel == null) {
            resetAll();
            return;
        }

        float[] horizontalScores = owner.selectionModel.getHorizontalScores();

        fillScores(horizontalScores, horizontalValues);

        float[] verticalScores = owner.selectionModel.getVerticalScores();

        fillScores(verticalScores, verticalValues);

        // This must follow both fillScores calls, since every group needs an entry in each map.
        rebuildLocations();
    }

    private void fillScores(float[] scores, Map values) {
        CorrelationScatterPlotPanel.LOGGER.finer("in");

        // Score i belongs to the i-th group in list order; the array needs at least as many
        // entries as the list has groups, and any extras are ignored.
        int i = 0;
        for (Iterator itr = owner.sampleGroupList.iterator(); itr.hasNext();) {
            ISampleGroup sampleGroup = (ISampleGroup) itr.next();

            values.put(sampleGroup, scores[i++]);
        }

        CorrelationScatterPlotPanel.LOGGER.fine("exit successfully");
    }

    void applyRange(SignalAxisModel axisModel, Range<Float> maxRange, float logMin) {
        CorrelationScatterPlotPanel.LOGGER.finer("in");

        // Log axes take logMin as the lower bound: a maxRange of [-3, 100] with logMin 0.1 gives
        // [0.1, 100], while a linear axis keeps [-3, 100].
        if (axisModel.isLog()) {
            axisModel.setMinMax(Range.between(logMin, maxRange.getMaximum()));
        } else {
            axisModel.setMinMax(Range.between(maxRange.getMinimum(), maxRange.getMaximum()));
        }

        CorrelationScatterPlotPanel.LOGGER.fine("exit successfully");
    }

    private void rebuildLocations() {
        locations.clear();
        for (Iterator itr = owner.sampleGroupList.iterator(); itr.hasNext();) {
            ISampleGroup sampleGroup = (ISampleGroup) itr.next();

            float x = ((Float) horizontalValues.get(sampleGroup)).
                    floatValue();
            float y = ((Float) verticalValues.get(sampleGroup)).
                    floatValue();

            locations.put(sampleGroup, new Point2D.Float(x, y));
        }
    }

    SignalAxisModel getHorizontalModel() {
        return horizontalModel;
    }

    void setHorizontalModel(SignalAxisModel model) {
        horizontalModel = model;
    }

    SignalAxisModel getVerticalModel() {
        return verticalModel;
    }

    void setVerticalModel(SignalAxisModel model) {
        verticalModel = model;
    }

    void resetAll() {
        CorrelationScatterPlotPanel.LOGGER.finer("in");

        horizontalValues.clear();
        verticalValues.clear();

        // Only the titles are cleared; the axis models themselves stay in place.
        horizontalModel.setTitle((String) null);
        horizontalModel.setSubTitle((String) null);

        verticalModel.setTitle((String) null);
        verticalModel.setSubTitle((String) null);

        locations.clear();

    }

}
