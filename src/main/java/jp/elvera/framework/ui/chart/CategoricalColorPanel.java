package jp.elvera.framework.ui.chart;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.elvera.framework.model.IParameterValue;

/**
 * カテゴリ値ごとの色の見本を並べるパネル
 * 
 * Each value gets one row: a square in the value's colour and the value's text. The compact form,
 * for a legend beside a plot, uses a 10pt font and smaller squares.
 */
public class CategoricalColorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final boolean compact;

	public CategoricalColorPanel(final boolean compact) {
		super();
		this.compact = compact;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Replaces the rows with one per value; null clears them.
	 */
	public void setCategoricalParameterValues(final IParameterValue[] values) {
		removeAll();
		if (values != null) {
			final int size = compact ? 10 : 14;
			for (final IParameterValue value : values) {
				final BufferedImage swatch = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
				final Graphics2D g = swatch.createGraphics();
				g.setColor(value.getColor());
				g.fillRect(0, 0, size, size);
				g.dispose();
				final JLabel label = new JLabel(value.toString(), new ImageIcon(swatch), JLabel.LEADING);
				if (compact) {
					label.setFont(label.getFont().deriveFont(10f));
				}
				add(label);
			}
		}
		revalidate();
		repaint();
	}
}
