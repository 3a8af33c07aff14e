/*
 * Instance fields are initialised in declaration order: the values come first, then the
 * parameters, then the groups that refer to both, then the dataset that holds them all. Each
 * record implements a model interface by naming its components after the interface's getters, so
 * the generated accessors serve as the implementations. showing looks up an open window by type
 * for tests that wait on dialogs.
 */
package jp.elvera.framework.ui.chart;

import static jp.elvera.framework.ui.LookupWizardTest.find;
import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;

import java.awt.Color;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;


import jp.elvera.framework.model.AbstractDatasetElement;
import jp.elvera.framework.model.AbstractModel;
import jp.elvera.framework.model.ICorrelationSelectionModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;

/**
 * Plays the host program for the chart tests: a dataset of four sample groups A-D with a numerical
 * parameter "dose" (D has no value) and a categorical one "type", and a correlation selection.
 */
final class ChartHost {

    /**
     * The component named getColor gives the record an accessor that implements the interface
     * method, and toString returns only the text instead of the record's default form.
     */
    record Value(String text, Color getColor) implements IParameterValue {
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The varargs component getValues returns the values array in the order given, and isVisible
     * reports true for every parameter.
     */
    record Parameter(String name, boolean isNumerical, IParameterValue... getValues) implements IParameter {
        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The two score arrays are indexed in group order A, B, C, D, matching the dataset's group
     * array.
     */
    record Selection(String getName, String getHorizontalLabel, String getVerticalLabel, float getCorrelation,
            float[] getHorizontalScores, float[] getVerticalScores) implements ICorrelationSelectionModel {
    }

    /**
     * A parameter missing from values makes getParameterValue return null, which is how group D
     * has no dose.
     */
    static final class Group extends AbstractDatasetElement implements ISampleGroup {
        final Map<IParameter, IParameterValue> values = new HashMap<>();

        @Override
        public IParameterValue getParameterValue(IParameter parameter) {
            return values.get(parameter);
        }
    }

    static final class Dataset extends AbstractModel implements IDataset {
        final IParameter[] parameters;
        final ISampleGroup[] groups;

        /**
         * The arrays are stored and later returned as they are, so callers of the getters share
         * them with this dataset.
         */
        Dataset(IParameter[] parameters, ISampleGroup[] groups) {
            this.parameters = parameters;
            this.groups = groups;
        }

        @Override
        public IParameter[] getParameters() {
            return parameters;
        }

        @Override
        public ISampleGroup getSampleGroup(String id) {
            // Linear search by ID that returns the first match, or null when no group has that ID.
            for (ISampleGroup g : groups) {
                if (g.getID().equals(id)) {
                    return g;
                }
            }
            return null;
        }

        @Override
        public ISampleGroup[] getSampleGroups() {
            return groups;
        }

        /** A, B and C form one block, D another. */
        @Override
        public ISampleGroup[][] splitSampleGroupsByParameters() {
            // The blocks are fixed by array position, not by parameter values, and at least four
            // groups are needed. With groups ordered D, A, B, C the blocks become D, A, B and C.
            return new ISampleGroup[][] { { groups[0], groups[1], groups[2] }, { groups[3] } };
        }

        @Override
        public ISeries getSeries() {
            // Returns null because these tests use no series.
            return null;
        }
    }

    static final Color RED = new Color(220, 0, 0);
    static final Color GREEN = new Color(0, 200, 0);
    static final Color BLUE = new Color(0, 0, 220);

    final Value low = new Value("1", RED);
    final Value mid = new Value("2", GREEN);
    final Value high = new Value("4", BLUE);
    final Parameter dose = new Parameter("dose", true, low, mid, high);
    final Value liver = new Value("liver", Color.ORANGE);
    final Value lung = new Value("lung", Color.CYAN);
    final Parameter type = new Parameter("type", false, liver, lung);
    /**
     * group reads the dose and type fields, so these lines must stay below their declarations. If
     * they were moved above, group would see null parameters.
     */
    final Group a = group("A", low, liver);
    final Group b = group("B", high, lung);
    final Group c = group("C", mid, liver);
    final Group d = group("D", null, lung);
    final Dataset dataset = new Dataset(new IParameter[] { dose, type }, new ISampleGroup[] { a, b, c, d });
    /** Points A(0.2, 0.2), B(0.8, 0.8), C(0.8, 0.2), D(0.2, 0.8) on axes running from 0 to 1. */
    final Selection selection = new Selection("pair", "score X", "score Y", 0.123f,
            new float[] { 0.2f, 0.8f, 0.8f, 0.2f }, new float[] { 0.2f, 0.8f, 0.2f, 0.8f });

    /**
     * The name is set equal to the ID. A null doseValue leaves dose out of the map entirely,
     * rather than storing a null value under it.
     */
    private Group group(String id, Value doseValue, Value typeValue) {
        Group g = new Group();
        g.setID(id);
        g.setName(id);
        if (doseValue != null) {
            g.values.put(dose, doseValue);
        }
        g.values.put(type, typeValue);
        return g;
    }

    /** The components of the given type under root, in tree order. */
    /** The showing window of the given type, or null. */
    static <T extends Window> T showing(Class<T> type) {
        // Returns the first match in Window.getWindows order that is both of the type and showing;
        // a hidden or disposed window is skipped.
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }
}
