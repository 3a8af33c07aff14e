package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import jp.elvera.framework.model.IRegion;

/**
 * A {@link PlaceholderLabel} implementation that shows an {@link IRegion}.
 * This label is drag-able.
 * 
 */
public class RegionLabel extends PlaceholderLabel {

	/**
	 * Logger.
	 */
	final static Logger logger = Logger.getLogger(RegionLabel.class.getName());

	/**
	 * Bound property. An {@link IRegion} is held by this property.
	 */
	public final static String REGION_PROPERTY = "regionLabel.region";

	/**
	 * The {@link IRegion} held by the {@link RegionLabel}.
	 */
	private IRegion region;

	/**
	 * Default constructor. It will create a {@link RegionLabel} without
	 * {@link IRegion}.
	 * 
	 * @see #RegionLabel(IRegion)
	 */
	public RegionLabel() {
		// Both constructors set up drag support in the same way.
		this.initLabel();
	}

	/**
	 * Create a {@link RegionLabel} with the given {@link IRegion} as the
	 * initial value.
	 * 
	 * @param region
	 *            the {@link IRegion} held by the label.
	 * @see #setPlaceholder(String)
	 */
	public RegionLabel(IRegion region) {
		this.initLabel();
		// Runs after initLabel, so listeners added there already exist when the first property
		// change fires.
		this.setRegion(region);
	}

	private void initLabel() {
		this.setTransferHandler(new RegionLabelTransferHandler(this));
		this.addMouseListener(new RegionLabelMouseListener(this));
	}

	/**
	 * Gets the current {@link IRegion} held by the {@link RegionLabel}.
	 * 
	 * @return the {@link IRegion} held by the {@link RegionLabel}.
	 */
	public IRegion getRegion() {
		return this.region;
	}

	/**
	 * Sets the {@link IRegion} to be held by the {@link RegionLabel}.
	 * 
	 * @param region
	 *            the {@link IRegion} to be held by the {@link RegionLabel}.
	 */
	public void setRegion(IRegion region) {

		if (region != null) {
			// Initialize the label with the region info.
			final Icon icon;
			// Regions that carry values get a different icon from plain regions.
			if (region.hasValue()) {
				icon = UIManager.getIcon("subio.valuedRegionIcon");
			} else {
				icon = UIManager.getIcon("subio.regionIcon");
			}

			this.setIcon(icon);
			this.setText(region.getName());
		} else {
			// A null region clears both the icon and the text.
			this.setIcon(null);
			this.setText(null);
		}

		// Change the held region.
		final IRegion oldRegion = this.region;
		// The field is updated before the event fires, so listeners see the new region through
		// getRegion. No event fires if the old and new values are equal.
		this.region = region;

		// Notify listeners of the change.
		this.firePropertyChange(REGION_PROPERTY, oldRegion, region);
	}
}
