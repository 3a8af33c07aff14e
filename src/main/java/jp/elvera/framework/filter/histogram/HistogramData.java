package jp.elvera.framework.filter.histogram;

/**
 * Bin counts of one histogram cell: all values and the selected ones.
 */
public class HistogramData {

  private final int[] data;

  private final int[] selectedData;

  public HistogramData(int[] data, int[] selectedData) {
    this.data = data;
    this.selectedData = selectedData;
  }

  /** The largest bin count, the height of a full bar. */
  public int getMax() {
    int max = 0;
    for (int count : data)
      max = Math.max(max, count);
    return max;
  }

  public int[] getData() {
    return data;
  }

  public int[] getSelectedData() {
    return selectedData;
  }
}
