package jp.elvera.framework.ui.chart;

import java.awt.Color;

import jp.elvera.framework.ui.text.FloatFormat;

/**
 * チャートの部品が共有する色と数値書式
 */
public interface IChartPanel {

	/** Colour of the major tick marks and axis lines; the same grey as the scatter plot's axis. */
	Color MAJOR_LINE_COLOR = new Color(115, 115, 115);

	/** Format of the tick labels. */
	FloatFormat DECIMAL_FORMAT = new FloatFormat();
}
