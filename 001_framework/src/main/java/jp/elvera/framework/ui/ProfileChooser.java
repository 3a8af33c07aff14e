/*
 * Specializes the series item chooser for profiles. The tree is rooted at the series' profile tree
 * node. Renaming the selected node either renames and saves a profile or renames a folder and
 * saves the whole tree. Open and save dialogs each get their own profile selection listener.
 */
package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionListener;

import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang3.StringUtils;

/**
 * A component to show the series profiles or profile folders in a profile tree
 * of the series.
 * 
 */
public class ProfileChooser extends SeriesItemChooser {

	/**
	 * Creates a new instance.
	 * 
	 * @param series
	 *            the {@link ISeries}.
	 */
	public ProfileChooser(ISeries series) {
		super(series);
	}

	@Override
	protected SeriesItemTreeNode getRootNode() {
		return series.getProfileTreeNode();
	}

	@Override
	protected void rename(String name) {
		// StringUtils.isEmpty is true for both null and "", so an empty edit leaves the item
		// unchanged.
		if (StringUtils.isEmpty(name)) {
			return;
		}

		final SeriesItemTreeNode lastNode = (SeriesItemTreeNode) tree
				.getLastSelectedPathComponent();
		if (lastNode == null) {
			return;
		}

		switch (lastNode.getKind()) {
		case PROFILE:
			// The node carries only an ID, so the profile is looked up in the series. If none
			// matches, nothing is renamed or saved.
			final IProfile profile = series.getProfile(lastNode.getID());
			if (profile == null) {
				return;
			}
			((DefaultProfile) profile).setName(name);
			series.saveName(profile);
			// Keeps the name field showing the profile's new name.
			nameField.setText(name);

			break;
		case FOLDER:
			lastNode.setName(name);
			// A folder's name lives only in its tree node, so the whole profile tree is saved
			// rather than one item.
			series.saveTreeNode();
			break;
		// Other node kinds are left unchanged.
		default:
			break;
		}
	}

	@Override
	protected String getItemTypeName() {
		return "Profile";
	}

	@Override
	protected TreeSelectionListener createOpenItemSelectionListener() {
		return new ProfileChooserOpenSelectionListener(this);
	}

	@Override
	protected TreeSelectionListener createSaveItemSelectionListener() {
		return new ProfileChooserSaveSelectionListener(this);
	}
}
