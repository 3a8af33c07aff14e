/*
 * Holds a series' current selections (dataset, measurement list, sample group, tree, profile,
 * pathway) together with a locked flag and a continuous-changing flag. Each selection setter and
 * setLocked records the old value, assigns the new one, then calls firePropertyChange so listeners
 * get both values. The static createPathString turns a tree path of SeriesItemTreeNode objects
 * into a "//"-joined name.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

import javax.swing.tree.TreePath;

public abstract class AbstractSeries extends AbstractModel implements ISeries {

    public static final String PLATFORM_ID_PROPERTY = "platformID";

    public static final String MEASUREMENT_ID_COLUMN_ID_PROPERTY = "measurementIDColumnID";

    private static final Logger logger = Logger.getLogger(AbstractSeries.class.getName());

    private boolean locked;

    private IDataset selectedDataset;

    private IMeasurementList selectedMeasurementList;

    private ISampleGroup selectedSampleGroup;

    private ITree selectedTree;

    private IProfile selectedProfile;

    private IPathway selectedPathway;

    /**
     * Plain flag: its setter only assigns it and notifies no listener, unlike the other setters
     * here.
     */
    private boolean inContinuousChanging = false;

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * Notifies listeners under "locked" with the old and new values.
     */
    public void setLocked(boolean locked) {
        boolean old = this.locked;
        this.locked = locked;
        firePropertyChange("locked", old, locked);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataset getSelectedDataset() {
        return selectedDataset;
    }

    /**
     * The selection setters accept null and notify listeners under the name of the field.
     */
    public void setSelectedDataset(IDataset selectedDataset) {
        IDataset old = this.selectedDataset;
        this.selectedDataset = selectedDataset;
        firePropertyChange("selectedDataset", old, selectedDataset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMeasurementList getSelectedMeasurementList() {
        return selectedMeasurementList;
    }

    public void setSelectedMeasurementList(IMeasurementList selectedMeasurementList) {
        IMeasurementList old = this.selectedMeasurementList;
        this.selectedMeasurementList = selectedMeasurementList;
        firePropertyChange("selectedMeasurementList", old, selectedMeasurementList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IProfile getSelectedProfile() {
        return selectedProfile;
    }

    public void setSelectedProfile(IProfile selectedProfile) {
        IProfile old = this.selectedProfile;
        this.selectedProfile = selectedProfile;
        firePropertyChange("selectedProfile", old, selectedProfile);
    }

    @Override
    public ISampleGroup getSelectedSampleGroup() {
        return selectedSampleGroup;
    }

    public void setSelectedSampleGroup(ISampleGroup sampleGroup) {
        ISampleGroup old = this.selectedSampleGroup;
        this.selectedSampleGroup = sampleGroup;
        // The new value is read back from the field after assignment, so it equals the argument;
        // the same holds in setSelectedTree and setSelectedPathway.
        firePropertyChange("selectedSampleGroup", old, selectedSampleGroup);
    }

    @Override
    public ITree getSelectedTree() {
        return selectedTree;
    }

    public void setSelectedTree(ITree tree) {
        ITree old = this.selectedTree;
        this.selectedTree = tree;
        firePropertyChange("selectedTree", old, selectedTree);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPathway getSelectedPathway() {
        return selectedPathway;
    }

    public void setSelectedPathway(IPathway pathway) {
        IPathway old = this.selectedPathway;
        this.selectedPathway = pathway;
        firePropertyChange("selectedPathway", old, selectedPathway);
    }

    /**
     * Joins the names of the non-SERIES nodes with "//". For example, series S > A > B gives
     * "A//B". The last component must be a SeriesItemTreeNode.
     */
    public static String createPathString(TreePath path) {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        // seriesが一番上にくるようにpathを作り直す
        TreePath workPath = new TreePath(((SeriesItemTreeNode) path.getLastPathComponent()).getPath());
        StringBuilder name = new StringBuilder();
        int count = workPath.getPathCount();
        for (int i = 0; i < count; i++) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) workPath.getPathComponent(i);
            // SERIES nodes add no name and no separator, so they never leave an empty segment or a
            // doubled "//".
            if (node.getKind().equals(SeriesItemTreeNode.Kind.SERIES)) {
                continue;
            }
            name.append(node.getName());
            name.append("//");
        }
        // Removes the trailing "//". If every node is SERIES, the builder is empty and an empty
        // string is returned.
        if (name.length() > 0) {
            // Each appended name is followed by exactly two characters, so dropping the last two
            // removes only the final separator, e.g. "A//B//" becomes "A//B".
            name.delete(name.length() - 2, name.length());
        }
        return name.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInContinuousChanging() {
        return inContinuousChanging;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInContinuousChanging(boolean flag) {
        // Unlike the selection setters, this assignment fires no property change, so listeners are
        // not told when the flag flips.
        this.inContinuousChanging = flag;
    }
}
