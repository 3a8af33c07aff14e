/*
 * Renders a table cell whose value is a HistogramData as a small bar chart. Each call builds a new
 * panel, sets its background from the selection state, and the panel paints two passes of bars:
 * every count in a blue tone, then the selected counts in black on top, both scaled against the
 * data's maximum. xScale and yScale stretch the chart, and an xScale above 1 also shifts the bars
 * left so the overflow is split evenly on both sides.
 */
package jp.elvera.framework.filter.histogram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class HistogramRenderer implements TableCellRenderer {

  final double xScale;

  final double yScale;

  /** Create a new instance. */
  public HistogramRenderer() {
    this(1, 1);
  }

  public HistogramRenderer(double xScale, double yScale) {
    this.xScale = xScale;
    this.yScale = yScale;
  }

  @Override
  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column
  ) {
    // A value that is not a HistogramData throws ClassCastException here; a null value passes and
    // the panel then paints only its background.
    HistogramData data = (HistogramData) value;
    JPanel panel = new FilterHistogramPanel(data);
    if (isSelected)
      panel.setBackground(table.getSelectionBackground());
    else
      panel.setBackground(Color.white);
    return panel;
  }

  /**
   * Panel that renders a mini bar chart.
   */
  public class FilterHistogramPanel extends JPanel {

    /** データ. */
    private HistogramData data;

    private final Color HISTOGRAM_BAR_COLOR = new Color(140, 145, 230);

    /**
     * Create a new instance.
     * 
     * @param data Filter physical distribution data.
     */
    FilterHistogramPanel(HistogramData data) {
      super();
      this.data = data;
    }

    @Override
    public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setBackground(getBackground());
      g2.clearRect(0, 0, getWidth(), getHeight());

      // Returning here after the clear shows a blank cell for empty or non-positive data and keeps
      // the division by the maximum below from using zero.
      if (data == null || data.getMax() <= 0)
        return;

      // グラフの描画
      float width = getWidth();
      float height = getHeight();
      int[] filter = data.getData();
      // Example: width 200, xScale 1 and 50 bins give bars 4 pixels wide.
      float dataWidth = (float) (width * xScale / filter.length);
      // Example: width 200 and xScale 1.5 give an offset of -50, so the 300-pixel chart loses 50
      // pixels at each edge.
      float dataLocation_x = (float) (-width * (xScale - 1) / 2); //xScale で1よりも大きな場合は左右対称にオフセット分

      g2.setPaint(HISTOGRAM_BAR_COLOR);
      for (int count : filter) {
        // A count equal to the maximum with yScale 1 fills the full height; with a larger yScale
        // the top of the bar falls above the panel.
        float dataHeight = ((float) count / this.data.getMax() * height * (float) yScale);
        g2.fill(new Rectangle2D.Float(
            dataLocation_x,
            height - dataHeight,
            dataWidth,
            dataHeight));
        dataLocation_x += dataWidth;
      }

      g2.setPaint(Color.black);
      filter = data.getSelectedData();
      // The second pass restarts at the same offset and keeps the bar width from the first pass,
      // so each selected bin lands on the bin with the same index.
      dataLocation_x = (float) (-width * (xScale - 1) / 2); //xScale で1よりも大きな場合は左右対称にオフセット分
      for (int count : filter) {
        float dataHeight = ((float) count / this.data.getMax() * height * (float) yScale);
        g2.fill(new Rectangle2D.Float(
            dataLocation_x,
            height - dataHeight,
            dataWidth,
            dataHeight));
        dataLocation_x += dataWidth;
      }
    }
  }


}
