/*
 * Collects the regions of the folder chosen in the window on a background thread and stores them
 * in the window's regionList. It sets isSet when at least one region is found. The window's
 * selectedNode must be set before the worker runs. The constructor blocks mouse input, and done
 * later unblocks it and hides the window.
 */
package jp.elvera.framework.ui;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.SwingWorker;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * Load regions in the background
 */
class RegionLoadWorker extends SwingWorker<Object, Void> {

	final SetByRegionFolderWindow window;

	/**
	 * Constructs a RegionLoadWorker and starts displaying loading status
	 * 
	 * @param window the SetByRegionFolderWindow
	 */
	RegionLoadWorker(SetByRegionFolderWindow window) {
		Objects.requireNonNull(window);
		this.window = window;

		// The interceptor is shown at construction, so input stays blocked from before execute
		// until done runs on the event thread.
		FrameworkComponentUtilities.showMouseInterceptor(window);
	}

	/**
	 * Load the regions in the selected folder.
	 * {@inheritDoc}
	 */
	protected Object doInBackground() {

		IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager()
				.getRegionTree();

		// Only direct children that are regions are used, and sub-folders and their contents are
		// skipped.
		window.regionList = RegionItemTreeNode
				.stream(window.selectedNode.children())
				.filter(RegionItemTreeNode::isRegion)
				.map(node -> regionTree.getRegion(node.getID()))
				.collect(Collectors.toList());

		if (window.regionList.size() > 0) {
			window.isSet = true;
		}

		return null;
	}

	/**
	 * Hides the window after doInBackground finished.
	 */
	protected void done() {
		try {
			// get rethrows any failure from doInBackground, which is only logged, so the window
			// still closes on error.
			this.get();
		} catch (InterruptedException e) {
			SetByRegionFolderWindow.logger.log(Level.WARNING,
					"Failed to save regions.", e);
		} catch (ExecutionException e) {
			SetByRegionFolderWindow.logger.log(Level.WARNING,
					"Failed to save regions.", e.getCause());
		}
		this.window.setVisible(false);
		FrameworkComponentUtilities.hideMouseInterceptor();
	}
}
