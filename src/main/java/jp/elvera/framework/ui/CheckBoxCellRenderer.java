/*
 * Draws header cells whose column identifier is a JCheckBox as the wrapped renderer's label, with
 * a checkbox image above the box's text; other columns go straight to the wrapped renderer. The
 * image comes from a real JCheckBox painted into an ARGB buffer through a CellRendererPane. Its
 * background pixels are then cleared, and the icon is cached per state so later paints reuse it.
 * Titles listed in the page's lookupable headers are drawn red.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class CheckBoxCellRenderer extends DefaultTableCellRenderer {
	/**
	 * These icons are built lazily and kept for the renderer's life, so the header background read
	 * at first use stays baked in.
	 */
	private Icon						onIcon;
	private Icon						offIcon;
	private Icon						offDisabledIcon;
	private final TableCellRenderer		originalRenderer;
	final LookupPage2					lookupPage2;

	public CheckBoxCellRenderer(final LookupPage2 lookupPage2, final TableCellRenderer originalRenderer) {
		this.lookupPage2 = lookupPage2;
		this.originalRenderer = originalRenderer;
	}

	/**
	 * A selected box always uses onIcon. An unselected box uses offIcon or offDisabledIcon,
	 * depending on its enabled flag. Each slot is filled on its first request.
	 */
	private Icon getCachedIcon(final Container component, final boolean selected, final boolean enabled) {
		if (selected) {
			if (onIcon == null) {
				onIcon = createIcon(component, selected, enabled);
			}
			return onIcon;
		}
		if (enabled) {
			if (offIcon == null) {
				offIcon = createIcon(component, selected, enabled);
			}
			return offIcon;
		}
		if (offDisabledIcon == null) {
			offDisabledIcon = createIcon(component, selected, enabled);
		}
		return offDisabledIcon;
	}

	private Icon createIcon(final Container component, final boolean selected, final boolean enabled) {
		// Painting through a CellRendererPane lets a checkbox that sits in no visible container
		// draw into the image.
		final CellRendererPane crp = new CellRendererPane();
		final JCheckBox cbox = new JCheckBox("", selected);
		cbox.setEnabled(enabled);
		cbox.setBackground(component.getBackground());
		final Dimension iconSize = cbox.getPreferredSize();
		final BufferedImage img = new BufferedImage(iconSize.width, iconSize.height, BufferedImage.TYPE_INT_ARGB);
		final Graphics g = img.createGraphics();
		crp.paintComponent(g, cbox, component, 0, 0, iconSize.width, iconSize.height);
		g.dispose();
		makeBackgroundTransparent(img, cbox.getBackground());
		return new ImageIcon(img);
	}

	/**
	 * Every pixel whose ARGB value equals the background exactly becomes fully transparent. With a
	 * background of 0xFFEEEEEE, those pixels become 0x00000000, while edge pixels of any other
	 * value stay.
	 */
	private void makeBackgroundTransparent(final BufferedImage image, final Color background) {
		final int width = image.getWidth();
		for (int x = 0; x < width; x++) {
			final int height = image.getHeight();
			for (int y = 0; y < height; y++) {
				if (image.getRGB(x, y) == background.getRGB()) {
					image.setRGB(x, y, 0);
				}
			}
		}
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {
		final CheckBoxTableModel model = (CheckBoxTableModel) table.getModel();
		final Object columnObj = model.getColumn(table.convertColumnIndexToModel(column));
		if (columnObj instanceof JCheckBox) {
			final JCheckBox checkBox = (JCheckBox) columnObj;
			// The wrapped renderer gets the checkbox's text instead of the cell value, so the
			// label shows the title held in the identifier.
			final Component comp = originalRenderer.getTableCellRendererComponent(table, checkBox.getText(), isSelected, hasFocus, row, column);
			if (comp instanceof JLabel) {
				final JLabel label = (JLabel) comp;
				final Icon icon = getCachedIcon(table.getTableHeader(), checkBox.isSelected(), checkBox.isEnabled());
				label.setIcon(icon);
				// Using the same icon as the disabled icon keeps the box's own painted look
				// instead of a second greyed copy.
				label.setDisabledIcon(icon);
				label.setEnabled(checkBox.isEnabled());
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setHorizontalTextPosition(SwingConstants.CENTER);
				// Text sits below a centred icon; HeaderClickListener relies on this layout,
				// treating the upper half of a cell as the box and the lower half as the title.
				label.setVerticalTextPosition(SwingConstants.BOTTOM);
				// Titles found in lookupableHeadersSet are drawn in red.
				if (lookupPage2.lookupableHeadersSet.contains(label.getText())) {
					label.setForeground(Color.red);
				}
			}
			return comp;
		} else {
			return originalRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
