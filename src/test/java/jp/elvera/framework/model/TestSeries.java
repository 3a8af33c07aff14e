/*
 * Provides a minimal in-memory series for model tests. It holds a fixed measurement-by-sample
 * signal matrix, a map of measurement lists keyed by name, and axis and colour-range maps that are
 * built lazily from the series itself. withSignals fills the matrix, and code under test then
 * reads signals through getSampleSignalMap, by index or by ID. Every other series member returns
 * null or false or does nothing, so only code paths that touch signals, measurement lists or the
 * two maps see any data.
 */
package jp.elvera.framework.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.event.MeasurementSelectionModel;

/** A series as a host would write it on AbstractSeries; only the signal data and maps do anything. */
public class TestSeries extends AbstractSeries {

    /**
     * Package-visible so that withSignals and tests can set it directly; it is null until then,
     * and getSampleSignalMap returns it unchanged.
     */
    ISampleSignalMap signalMap;
    /**
     * Tests put lists here by key, and getMeasurementList reads them back, returning null for a
     * key that is absent.
     */
    final Map<String, IMeasurementList> measurementLists = new HashMap<>();
    private SignalAxisMap axisMap;
    private SignalColorRangeMap colorRangeMap;

    /**
     * The ID also serves as the name, so a lookup by either one sees the same string.
     */
    public TestSeries(String id) {
        setID(id);
        setName(id);
    }

    @Override public ISampleSignalMap getSampleSignalMap() { return signalMap; }
    /**
     * Each map is created on the first call from this series and reused afterwards; synchronized
     * means concurrent first calls share one instance instead of each building its own.
     */
    @Override public synchronized SignalAxisMap getSignalAxisMap() { return axisMap == null ? axisMap = new SignalAxisMap(this) : axisMap; }
    @Override public synchronized SignalColorRangeMap getSignalColorRangeMap() { return colorRangeMap == null ? colorRangeMap = new SignalColorRangeMap(this) : colorRangeMap; }
    @Override public IMeasurementList getMeasurementList(String key) { return measurementLists.get(key); }
    /**
     * Even when asked to create a list this returns null, so nothing is ever added; the remaining
     * overrides down to select are likewise empty.
     */
    @Override public IMeasurementList getMeasurementList(String key, boolean newFlag) { return null; }
    @Override public IProfile getProfile(String key) { return null; }
    @Override public IProfile getProfile(String key, boolean newFlag) { return null; }
    @Override public IDataset getDataset(String key) { return null; }
    @Override public IDataset getDataset(String key, boolean newFlag) { return null; }
    @Override public ISampleGroup getSampleGroup(String key) { return null; }
    @Override public ITree getTree(String key) { return null; }
    @Override public ITree getTree(String key, boolean newFlag) { return null; }
    @Override public IPathway getPathway(String key) { return null; }
    @Override public IPathway getPathway(String key, boolean newFlag) { return null; }
    @Override public ISampleFlagMap getSampleFlagMap() { return null; }
    @Override public ISample[] getSamples() { return null; }
    @Override public SeriesItemTreeNode getMeasurementListTreeNode() { return null; }
    @Override public SeriesItemTreeNode getProfileTreeNode() { return null; }
    @Override public SeriesItemTreeNode getDatasetTreeNode() { return null; }
    @Override public SeriesItemTreeNode getSampleGroupTreeNode(String type) { return null; }
    @Override public SeriesItemTreeNode getTreeTreeNode(String type) { return null; }
    @Override public SeriesItemTreeNode getPathwayTreeNode() { return null; }
    @Override public String getNote() { return null; }
    @Override public String[] getFiles() { return null; }
    @Override public void add(IMeasurementList measurementList, String path) { }
    @Override public void add(IMeasurementList measurementList, SeriesItemTreeNode node) { }
    @Override public void addWithoutSavingTreeNode(IMeasurementList measurementList, SeriesItemTreeNode node) { }
    @Override public void add(IProfile profile, String path) { }
    @Override public void add(IProfile profile, SeriesItemTreeNode node) { }
    @Override public void addWithoutSavingTreeNode(IProfile profile, SeriesItemTreeNode node) { }
    @Override public void add(IProfile[] profiles, String name, String parentPath) { }
    @Override public void add(IDataset dataset, String path) { }
    @Override public void add(ITree tree, SeriesItemTreeNode node) { }
    @Override public void add(IPathway pathway, String path) { }
    @Override public void add(IPathway pathway, SeriesItemTreeNode node) { }
    @Override public void addWithoutSavingTreeNode(IPathway pathway, SeriesItemTreeNode node) { }
    @Override public void add(String name, String path) { }
    @Override public void add(String name, SeriesItemTreeNode node) { }
    @Override public void addWithoutSavingTreeNode(String name, SeriesItemTreeNode node) { }
    @Override public void remove(IMeasurementList measurementList) { }
    @Override public void remove(IProfile profile) { }
    @Override public void remove(IDataset dataset) { }
    @Override public void remove(ITree tree) { }
    @Override public void remove(IPathway pathway) { }
    @Override public void remove(SeriesItemTreeNode node) { }
    @Override public void delete(IMeasurementList measurementList) { }
    @Override public MeasurementSelectionModel getMeasurementSelectionModel() { return null; }
    @Override public ISetupParameter[] getSetupParameters() { return null; }
    @Override public IPlatform getPlatform() { return null; }
    @Override public void saveTreeNode() { }
    @Override public boolean saveName(IMeasurementList measurementList) { return false; }
    @Override public boolean saveName(IProfile profile) { return false; }
    @Override public boolean saveName(ITree tree) { return false; }
    @Override public boolean saveName(IPathway pathway) { return false; }
    @Override public boolean hasChromPosition() { return false; }
    @Override public boolean duplicate(String destination) { return false; }
    @Override public void addRemoveSamples(String[] aliveSamples) { }
    @Override public String[] removeExistingMeasurementLists(SeriesItemTreeNode node) { return null; }
    @Override public void select(IMeasurementList measurementList) { }
    @Override public void select(IPathway pathway) { }

    /** One measurement of one sample: processed, ch1 raw, ch2 raw and intermediate values. */
    record Signal(float processed, float ch1Raw, float ch2Raw, float intermediate) implements ISignal {
        /**
         * Record components back these getters; the reserved channels have no component and always
         * read NaN.
         */
        @Override public float getCh1RawSignal() { return ch1Raw; }
        @Override public float getCh1Reserved() { return Float.NaN; }
        @Override public float getCh2RawSignal() { return ch2Raw; }
        @Override public float getCh2Reserved() { return Float.NaN; }
        @Override public float getProcessedSignal() { return processed; }
        @Override public float getIntermediateSignal() { return intermediate; }
        /**
         * Setters drop the value: record fields are final, so a signal keeps the values it was
         * constructed with.
         */
        @Override public void setCh2RawSignal(float value) { }
        @Override public void setProcessedSignal(float value) { }
        /**
         * Maps each handled kind to its component; any other kind, such as a reserved channel,
         * yields NaN.
         */
        @Override public float get(SignalKind kind) {
            return switch (kind) {
                case PROCESSED_SIGNAL -> processed;
                case CH1_RAW_SIGNAL -> ch1Raw;
                case CH2_RAW_SIGNAL -> ch2Raw;
                case INTERMEDIATE_SIGNAL -> intermediate;
                default -> Float.NaN;
            };
        }
    }

    /** The measurement x sample matrix, held as signals[measurement][sample]. */
    record SignalMap(ISeries getSeries, List<String> getMeasurementIDList, List<String> getSampleIDList, Signal[][] signals)
            implements ISampleSignalMap {
        /**
         * The record components are named after the interface getters, so their generated
         * accessors getSeries, getMeasurementIDList and getSampleIDList implement those methods.
         * The row is the measurement and the column the sample; a cell can be null, as m2/s3 is in
         * withSignals, and that null is returned as is.
         */
        @Override public ISignal getSignal(int measurementIndex, int sampleIndex) { return signals[measurementIndex][sampleIndex]; }
        /**
         * Both IDs are resolved by their position in the lists; an unknown ID gives index -1, and
         * the array access then throws ArrayIndexOutOfBoundsException.
         */
        @Override public ISignal getSignal(String measurementID, String sampleID) {
            return getSignal(getMeasurementIDList.indexOf(measurementID), getSampleIDList.indexOf(sampleID));
        }
        /**
         * Fixed at NONE; setLogBase ignores its argument, so the reported base never changes.
         */
        @Override public LogBase getLogBase() { return LogBase.NONE; }
        @Override public void setLogBase(LogBase base) { }
        @Override public boolean isSignalSupported(SignalKind kind) { return true; }
        /**
         * Raw channels are reported as supported and reserved ones as not; the setters below leave
         * these answers fixed.
         */
        @Override public boolean isCh1RawSignalSupported() { return true; }
        @Override public boolean isCh1ReservedSupported() { return false; }
        @Override public boolean isCh2RawSignalSupported() { return true; }
        @Override public boolean isCh2ReservedSupported() { return false; }
        @Override public void setCh1RawSignalSupported(boolean supported) { }
        @Override public void setCh1ReservedSupported(boolean supported) { }
        @Override public void setCh2RawSignalSupported(boolean supported) { }
        @Override public void setCh2ReservedSupported(boolean supported) { }
    }

    /** Two measurements in three samples; ch2 raw holds no finite value. */
    static TestSeries withSignals(String id) {
        final TestSeries series = new TestSeries(id);
        // NaN fills every ch2 raw cell and one intermediate cell, m1/s2.
        final float nan = Float.NaN;
        // Rows m1 and m2 run across s1 to s3. Processed values are -1.5, 0 and 1, then 2.5 and
        // +Infinity; ch1 raw values are 5, 40, 300, then 800 and 12. The last cell is null, so
        // code under test meets negative, zero, infinite, NaN and missing values.
        series.signalMap = new SignalMap(series, List.of("m1", "m2"), List.of("s1", "s2", "s3"), new Signal[][] {
            { new Signal(-1.5f, 5, nan, 0.2f), new Signal(0, 40, nan, nan), new Signal(1, 300, nan, 0.4f) },
            { new Signal(2.5f, 800, nan, 0.9f), new Signal(Float.POSITIVE_INFINITY, 12, nan, 0.5f), null } });
        return series;
    }
}
