/*
 * Accepts a drag-and-drop of one measurement-list node from a series tree and hands the matching
 * list to a drop label. canImport reads the dragged tree paths, checks the count and node kind,
 * then shows the drag ghost and forces a copy action. importData runs canImport again, then looks
 * the list up by node ID in the series currently selected on the platform and stores it in the
 * label. A flavor or read failure is logged and the drop is refused.
 */
package jp.elvera.framework.ui;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

class MeasurementListDropHandler extends TransferHandler {

    /**
     * The label that receives the dropped list; it is set once in the constructor.
     */
    private MeasurementListDropLabel label;

    MeasurementListDropHandler(MeasurementListDropLabel label) {
        super();

        this.label = label;
    }

    @Override
    public boolean canImport(TransferSupport support) {

        // Transfers that are not drops, such as a clipboard paste, are rejected.
        if (!support.isDrop()) {
            return false;
        }

        try {
            final TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
            // A multi-node drag is refused; for example, two dragged nodes give length 2, so there
            // is no drop.
            if (paths.length != 1) {
                return false;
            }

            final Object obj = paths[0].getLastPathComponent();
            if (!(obj instanceof SeriesItemTreeNode)) {
                return false;
            }

            MeasurementListDropLabel.LOGGER.fine("series");
            final SeriesItemTreeNode node = (SeriesItemTreeNode) obj;

            final SeriesItemTreeNode.Kind kind = node.getKind();
            // Plain and valued measurement lists both qualify; any other kind, such as a folder,
            // is refused.
            final boolean isKindOfMeasurementList = kind == SeriesItemTreeNode.Kind.MEASUREMENT_LIST
                    || kind == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST;
            if (!isKindOfMeasurementList) {
                return false;
            }

        } catch (UnsupportedFlavorException e) {
            MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
            return false;
        } catch (IOException e) {
            MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "IOException", e);
            return false;
        }
        // The ghost and the COPY action are applied only after every check has passed.
        DnDUtils.showGhost(support);
        support.setDropAction(COPY);
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        // Running canImport again keeps the import rules the same as the drag feedback, and it
        // applies the ghost and COPY once more.
        if (!canImport(support)) {
            return false;
        }

        try {
            TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
            if (paths.length != 1) {
                MeasurementListDropLabel.LOGGER.finer("false(1)");
                return false;
            }

            Object obj = paths[0].getLastPathComponent();
            if (!(obj instanceof SeriesItemTreeNode)) {
                return false;
            }

            MeasurementListDropLabel.LOGGER.fine("series");
            SeriesItemTreeNode node = (SeriesItemTreeNode) obj;

            // The node ID is resolved against whichever series is selected on the platform when
            // the drop happens.
            final ISeries selectedSeries = (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();

            switch (node.getKind()) {
            case MEASUREMENT_LIST:
            case VALUED_MEASUREMENT_LIST:
                MeasurementListDropLabel.LOGGER.fine("MeasurementList");

                IMeasurementList list = selectedSeries.getMeasurementList(node.getID());
                label.setMeasurementList(list);
                return true;
            default:
                return false;
            }

        } catch (UnsupportedFlavorException e) {
            MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
            return false;
        } catch (IOException e) {
            MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "IOException", e);
            return false;
        }
    }

}
