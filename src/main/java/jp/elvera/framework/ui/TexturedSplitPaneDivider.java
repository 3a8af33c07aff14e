/*
 * Split pane divider that tiles a handle image over the default divider painting. The image is
 * looked up in UIManager by the divider's orientation when the divider is built. It is looked up
 * again after every property change, so a change of orientation gets the matching image. paint
 * tiles it along the divider's full length.
 */
package jp.elvera.framework.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Textured split pane
 */
class TexturedSplitPaneDivider extends BasicSplitPaneDivider {

	private static final long serialVersionUID = -2594054563953565102L;

	private static final int dividerSize = 16;

	/**
	 * Constructs and initializes the divider.
	 * 
	 * {@inheritDoc}
	 */
	public TexturedSplitPaneDivider(BasicSplitPaneUI ui) {
		super(ui);
		FrameworkComponentUtilities.installDefaults();

		// A vertical split, with its panes stacked, uses dividerHandleIcon and a horizontal split
		// uses the other key. Both values must be ImageIcons for the cast.
		this.trackImage = ((ImageIcon) UIManager.get(this.orientation == JSplitPane.VERTICAL_SPLIT
				? "subio.dividerHandleIcon" : "subio.dividerHandleVerticalIcon")).getImage();
	}

	private Image trackImage;

	/**
	 * Responds to any property changes.
	 * {@inheritDoc}
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// super runs first so that orientation already holds any new value before the image is
		// chosen.
		super.propertyChange(e);
		if (this.orientation == JSplitPane.VERTICAL_SPLIT) {
			this.trackImage = ((ImageIcon) UIManager
					.get("subio.dividerHandleIcon")).getImage();
		} else {
			this.trackImage = ((ImageIcon) UIManager
					.get("subio.dividerHandleVerticalIcon")).getImage();
		}
	}

	/**
	 * Paints the divider.
	 * 
	 * {@inheritDoc}
	 */
	public void paint(Graphics g) {

		super.paint(g);

		int trackWidth = trackImage.getWidth(null);
		int trackHeight = trackImage.getHeight(null);

		// TexturePaint needs a BufferedImage, so the icon image is drawn into one. The anchor
		// rectangle, one image in size, sets the tiling period.
		BufferedImage i = new BufferedImage(trackWidth, trackHeight,
				BufferedImage.TYPE_INT_ARGB);
		Graphics ig = i.getGraphics();
		ig.drawImage(this.trackImage, 0, 0, null);
		ig.dispose();

		Rectangle r = new Rectangle(0, 0, trackWidth, trackHeight);
		TexturePaint tp = new TexturePaint(i, r);
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(tp);

		// A vertical split fills a strip the image's height across the full width, so an 8x16
		// image on a 300-pixel divider repeats 37.5 times. A horizontal split fills a strip the
		// image's width down the full height.
		if (this.orientation == JSplitPane.VERTICAL_SPLIT) {
			g2.fillRect(r.x, r.y, this.getWidth(), r.height);
		} else {
			g2.fillRect(r.x, r.y, r.width, this.getHeight());
		}
	}
}
