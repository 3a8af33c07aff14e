package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import jp.elvera.framework.model.IRegion;

/**
 * A label to show region information.
 *
 */
public class RegionLabel extends PlaceholderLabel {

	/**
	 * Logger of this class.
	 */
	static final Logger logger = Logger.getLogger(RegionLabel.class.getName());

	/**
	 * The property name of region on the label.
	 */
	public static final String REGION_PROPERTY = "regionLabel.region";

	private IRegion region;

	/**
	 * Constructs an empty instance.
	 */
	public RegionLabel() {
		initialize();
	}

	/**
	 * Constructs an instance with the specified region.
	 * @param region the region being set
	 */
	public RegionLabel(final IRegion region) {
		initialize();
		setRegion(region);
	}

	/**
	 * Both constructors call this, so every label gets the transfer handler and mouse listener.
	 */
	private void initialize() {
		setTransferHandler(new RegionLabelTransferHandler(this));
		addMouseListener(new RegionLabelMouseListener(this));
	}

	/**
	 * Returns the region being shown.
	 * @return the region
	 */
	public IRegion getRegion() {
		return region;
	}

	/**
	 * Sets the region to show.
	 * @param region the region to show
	 */
	public void setRegion(final IRegion region) {
		// A region with a value gets the valued icon. A null region clears both icon and text.
		if (region != null) {
			final Icon icon;
			if (region.hasValue()) {
				icon = UIManager.getIcon("subio.valuedRegionIcon");
			} else {
				icon = UIManager.getIcon("subio.regionIcon");
			}
			setIcon(icon);
			setText(region.getName());
		} else {
			setIcon(null);
			setText(null);
		}
		final IRegion oldRegion = this.region;
		this.region = region;
		// This fires after the field is updated. No event fires when the old and new regions are
		// equal and non-null.
		firePropertyChange(REGION_PROPERTY, oldRegion, region);
	}

}
