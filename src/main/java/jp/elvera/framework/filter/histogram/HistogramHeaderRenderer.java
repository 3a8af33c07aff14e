package jp.elvera.framework.filter.histogram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.SystemUtils;

/**
 * ヒストグラム表示用のカラムヘッダーのデフォルトのヘッダーレンダラーです。
 * 本ヘッダーレンダラーはヒストグラムで使用する簡易目盛を提供します。
 */
public class HistogramHeaderRenderer extends DefaultTableCellRenderer {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** ロガー */
	private static final Logger logger = Logger.getLogger(HistogramHeaderRenderer.class.getName());

	/** レンダラで実際に描画するコンポーネント */
	private final TableCellRenderer defaultRenderer;

	/** テーブルヘッダーの大きさです。 */
	public static final int TABLE_HEADER_HEIGHT = 20;

	/** 補助目盛の表示を開始する幅の閾値です。 */
	private final static int minorTickThreshold = 200;

	/** X軸の最大値を設定します。 */
	private int maxXAxis;

	/** X軸の最小値を設定します。 */
	private int minXAxis;

	/** 軸のタイプです。 */
	private Scale scale;

	/**
	 * 構築子です。
	 * @param defaultRenderer レンダラで実際に描画するコンポーネント
	 * @param maxXAxis X軸の最大値
	 * @param minXAxis X軸の最小値
	 * @param scale 軸のタイプです
	 */
	public HistogramHeaderRenderer(final TableCellRenderer defaultRenderer, final int maxXAxis, final int minXAxis,
			final Scale scale) {
		this.defaultRenderer = defaultRenderer;
		this.maxXAxis = maxXAxis;
		this.minXAxis = minXAxis;
		this.scale = scale;
		// Callers pass max not below min. Equal values are widened by one, because a zero range
		// would keep computeTickStep's second loop running forever.
		if (maxXAxis == minXAxis)
			this.maxXAxis = maxXAxis + 1;
	}

	/* (非 Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		final JLabel tableCellRendererComponent = (JLabel) defaultRenderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		// The scale is drawn per header cell, so its width is this column's width. At zero width
		// the default component is returned unchanged.
		final Rectangle headerRect = table.getTableHeader().getHeaderRect(column);
		// Windowsの場合は枠線を消す
		if (SystemUtils.IS_OS_WINDOWS) {
			tableCellRendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}
		final int width = headerRect.width;
		if (width > 0) {
			final BufferedImage image = new BufferedImage(width, TABLE_HEADER_HEIGHT, BufferedImage.TYPE_INT_ARGB);
			tableCellRendererComponent.getInsets().set(0, 0, 0, 0);
			final Graphics2D graphics = (Graphics2D) image.getGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			graphics.setPaint(Color.BLACK);
			final Font font = graphics.getFont().deriveFont(8.0F);
			graphics.setFont(font);
			// The label baseline sits one text height plus 3 pixels down, and the axis line is one
			// pixel below it.
			final int y1 = (int) font.getStringBounds("1", graphics.getFontRenderContext()).getHeight() + 3;
			final int y2 = y1 + 1;
			graphics.drawLine(0, y2, width, y2);
			if (scale == Scale.LINEAR)
				drawLinearTicks(graphics, width, y1, y2);
			else
				drawLogTicks(graphics, width, y1, y2);
			graphics.dispose();
			// The column name is dropped, so the header shows only the drawn scale icon.
			tableCellRendererComponent.setText("");
			tableCellRendererComponent.setIconTextGap(0);
			tableCellRendererComponent.setIcon(new ImageIcon(image));
		}
		return tableCellRendererComponent;
	}

	/**
	 * 線形軸に目盛を付与します。
	 * @param graphics 対象となるグラフィックスコンテキスト
	 * @param width コンポーネントの幅
	 * @param y1 目盛の文字を表示するy座標
	 * @param y2 目盛を表示するy座標
	 */
	private void drawLinearTicks(final Graphics2D graphics, final int width, final int y1, final int y2) {
		final double sequence = computeTickStep(minXAxis, maxXAxis);
		// This is the pixels per tick step. Example: a range of 0 to 37 gives step 5, so 370
		// pixels yield 370 / 7.4 = 50. It is kept fractional, so the ticks do not drift.
		final double interval = width / ((maxXAxis - minXAxis) / sequence);
		// When ticks would be less than one pixel apart nothing is drawn.
		if (interval >= 1) {
			// This is the distance from min up to the first multiple of the step. For example, min
			// 3 and step 5 give 2, so labels start at 5.
			final int offset = (int) (Math.ceil(minXAxis / sequence) * sequence - minXAxis);
			// This is the first tick plus the steps from it to max. For min 3, max 37 and step 5
			// that is 1 + 32 / 5 = 7 labels (5 to 35).
			final String[] labels = new String[(int) ((maxXAxis - minXAxis - offset) / sequence) + 1];
			final NumberFormat format = NumberFormat.getNumberInstance();
			for (int index = 0; index < labels.length; index++)
				labels[index] = format.format(minXAxis + offset + sequence * index);

			for (int index = 0; index < labels.length; index++) {
				final int x = (int) ((offset / sequence + index) * interval);
				graphics.drawString(labels[index], x + 1, y1 - 1);
				graphics.drawLine(x, y2 - 2, x, y2 + 5);
			}
		}
	}

	/**
	 * 対数軸に目盛を付与します。
	 * @param graphics 対象となるグラフィックスコンテキスト
	 * @param width コンポーネントの幅
	 * @param y1 目盛の文字を表示するy座標
	 * @param y2 目盛を表示するy座標
	 */
	private void drawLogTicks(final Graphics2D graphics, final int width, final int y1, final int y2) {
		// On this scale min and max are powers of ten. For example, -1 to 2 gives labels 0.1, 1,
		// 10 and 100, evenly spaced.
		final String[] labels = new String[maxXAxis - minXAxis + 1];
		final NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(10);
		for (int index = 0; index < labels.length; index++)
			labels[index] = format.format(Math.pow(10, (minXAxis + index)));

		final int range = maxXAxis - minXAxis;
		if (range > 0)
			for (int index = 0; index < labels.length; index++) {
				final float x = (float) (index * width) / range;
				graphics.drawString(labels[index], x + 1, y1 - 1);
				graphics.drawLine((int) x, y2 - 2, (int) x, y2 + 5);
				// Minor ticks go at log10(2) to log10(9) inside each decade, but only when the
				// column is wider than 200 pixels.
				if (width > HistogramHeaderRenderer.minorTickThreshold)
					for (int i = 2; i < 10; i++) {
						final int x2 = (int) ((index + Math.log10(i)) * width / range);
						graphics.drawLine(x2, y2, x2, y2 + 2);
					}
			}
	}

	/**
	 * The method calculates values for tick positions.
	 *
	 * @param min - min value on scale
	 * @param max - max value on scale
	 *
	 * @return the resulting value
	 */
	private double computeTickStep(final double min, final double max) {
		// The range is scaled into [1, 10) and the step is one power of ten or half of it. Range
		// 37 gives cycle 3.7, so the step is 5; range 80 gives 10; range 1 gives 0.5. The range
		// must be positive, since otherwise cycle never reaches 1.
		final double range = max - min;
		double sequence = 1.0;
		double cycle = range;

		while (cycle >= 10.0) {
			cycle = cycle / 10;
			sequence = sequence * 10;
		}

		while (cycle < 1.0) {
			cycle = cycle * 10;
			sequence = sequence / 10;
		}

		if (cycle >= 5.0)
			return sequence;
		else if (cycle >= 1.0)
			return 0.5 * sequence;
		else
			return 0.2 * sequence;
	}
}
