/*
 * Accepts a drag of one dataset node from the series tree onto a DatasetDropLabel. canImport
 * checks that the drop carries exactly one tree path ending in a SeriesItemTreeNode of kind
 * DATASET, and then shows the drag ghost and forces a copy. importData repeats that check and
 * looks up the dataset by the node's ID in the series currently selected in the platform's series
 * manager. It then hands the dataset to the label.
 */
package jp.elvera.framework.ui;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

class DatasetDropHandler extends TransferHandler {

    /**
     * Label that receives the dataset when a drop succeeds.
     */
    private DatasetDropLabel label;

    DatasetDropHandler(final DatasetDropLabel label) {
        this.label = label;
    }

    @Override
    public boolean canImport(final TransferSupport support) {
        // Clipboard pastes are refused; only drag-and-drop transfers are accepted.
        if (!support.isDrop()) {
            return false;
        }

        try {
            // The flavor must yield a TreePath array, or the cast throws.
            TreePath[] transferDataArray = (TreePath[]) support.getTransferable().getTransferData(
                DnDUtils.TREE_PATH_ARRAY_FLAVOR);
            // Dragging several nodes at once, or none, is rejected.
            if (transferDataArray.length != 1) {
                return false;
            }

            Object struct = transferDataArray[0].getLastPathComponent();
            if (!(struct instanceof SeriesItemTreeNode)) {
                return false;
            }

            DatasetDropLabel.LOGGER.fine("series");
            if (((SeriesItemTreeNode) struct).getKind() != SeriesItemTreeNode.Kind.DATASET) {
                return false;
            }
        }
        catch (UnsupportedFlavorException e) {
            // 異常処理
            DatasetDropLabel.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
            return false;
        }
        catch (IOException e) {
            // 異常処理
            DatasetDropLabel.LOGGER.log(Level.SEVERE, "IOException", e);
            return false;
        }

        // Reached only when every check has passed, so the ghost image and the COPY action are set
        // for valid targets alone.
        DnDUtils.showGhost(support);
        support.setDropAction(COPY);

        return true;
    }

    @Override
    public boolean importData(final TransferSupport support) {
        // Calling canImport first also reapplies the ghost and the COPY action before the data is
        // read again.
        if (!canImport(support)) {
            return false;
        }

        try {
            // パスを取得
            TreePath[] transferDataArray = (TreePath[]) support.getTransferable().getTransferData(
                DnDUtils.TREE_PATH_ARRAY_FLAVOR);

            // 1つ以外はエラー
            if (transferDataArray.length != 1) {
                DatasetDropLabel.LOGGER.finer("false(1)");
                return false;
            }

            Object struct = transferDataArray[0].getLastPathComponent();
            if (!(struct instanceof SeriesItemTreeNode)) {
                return false;
            }

            DatasetDropLabel.LOGGER.fine("series");
            SeriesItemTreeNode node = (SeriesItemTreeNode) struct;

            // The node's ID is resolved against the series currently selected, not against the
            // tree the node was dragged from. The selected element must be an ISeries.
            ISeries currentSeries = (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();

            if (node.getKind() == SeriesItemTreeNode.Kind.DATASET) {
                DatasetDropLabel.LOGGER.fine("Dataset");
                IDataset dataset = currentSeries.getDataset(node.getID());
                label.setDataset(dataset);
                return true;
            }
            else {
                return false;
            }
        }
        catch (UnsupportedFlavorException e) {
            // 異常処理
            DatasetDropLabel.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
            return false;
        }
        catch (IOException e) {
            // 異常処理
            DatasetDropLabel.LOGGER.log(Level.SEVERE, "IOException", e);
            return false;
        }
    }

}
