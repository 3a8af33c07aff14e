/*
 * Lets a label accept a drag of one measurement-list node from the series tree and receive the
 * matching list. canImport checks the transferable during the drag and, on success, shows a drag
 * ghost and forces COPY. importData repeats those checks through canImport and then resolves the
 * node's ID in the series selected in the platform's series manager. It hands the resulting list
 * to the label.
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
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.ui.dnd.DnDUtils;

class MeasurementListDropHandler extends TransferHandler {
	private MeasurementListDropLabel	label;

	MeasurementListDropHandler(final MeasurementListDropLabel label) {
		this.label = label;
	}

	@Override
	public boolean canImport(final TransferHandler.TransferSupport support) {
		// Pastes are refused; only drops count.
		if (!support.isDrop()) {
			return false;
		}
		try {
			final TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			// A drag of several nodes is refused, even if every node is a list.
			if (paths.length != 1) {
				return false;
			}
			final Object lastComp = paths[0].getLastPathComponent();
			if (!(lastComp instanceof SeriesItemTreeNode)) {
				return false;
			}
			MeasurementListDropLabel.LOGGER.fine("series");
			final Kind kind = ((SeriesItemTreeNode) lastComp).getKind();
			// Plain and valued measurement lists qualify; folders and other kinds are refused.
			final boolean isList = kind == Kind.MEASUREMENT_LIST || kind == Kind.VALUED_MEASUREMENT_LIST;
			if (!isList) {
				return false;
			}
		} catch (final UnsupportedFlavorException e) {
			MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
			return false;
		} catch (final IOException e) {
			MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "IOException", e);
			return false;
		}
		DnDUtils.showGhost(support);
		support.setDropAction(TransferHandler.COPY);
		return true;
	}

	@Override
	public boolean importData(final TransferHandler.TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			final TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1) {
				MeasurementListDropLabel.LOGGER.finer("false(1)");
				return false;
			}
			final Object lastComp = paths[0].getLastPathComponent();
			if (!(lastComp instanceof SeriesItemTreeNode)) {
				return false;
			}
			MeasurementListDropLabel.LOGGER.fine("series");
			final SeriesItemTreeNode node = (SeriesItemTreeNode) lastComp;
			// The list comes from the selected series by the node's ID, not from the node itself.
			final ISeries selectedSeries = (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
			final boolean isList = node.getKind() == Kind.MEASUREMENT_LIST || node.getKind() == Kind.VALUED_MEASUREMENT_LIST;
			if (!isList) {
				return false;
			}
			MeasurementListDropLabel.LOGGER.fine("MeasurementList");
			final IMeasurementList list = selectedSeries.getMeasurementList(node.getID());
			label.setMeasurementList(list);
			return true;
		} catch (final UnsupportedFlavorException e) {
			MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
			return false;
		} catch (final IOException e) {
			MeasurementListDropLabel.LOGGER.log(Level.SEVERE, "IOException", e);
			return false;
		}
	}
}
