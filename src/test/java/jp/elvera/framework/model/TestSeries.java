package jp.elvera.framework.model;

import jp.elvera.framework.event.MeasurementSelectionModel;

/** A series as a host would write it on AbstractSeries; only the signal data and maps do anything. */
class TestSeries extends AbstractSeries {

    ISampleSignalMap signalMap;
    private SignalAxisMap axisMap;
    private SignalColorRangeMap colorRangeMap;

    TestSeries(String id) {
        setID(id);
        setName(id);
    }

    @Override public ISampleSignalMap getSampleSignalMap() { return signalMap; }
    @Override public synchronized SignalAxisMap getSignalAxisMap() { return axisMap == null ? axisMap = new SignalAxisMap(this) : axisMap; }
    @Override public synchronized SignalColorRangeMap getSignalColorRangeMap() { return colorRangeMap == null ? colorRangeMap = new SignalColorRangeMap(this) : colorRangeMap; }
    @Override public IMeasurementList getMeasurementList(String key) { return null; }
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
}
