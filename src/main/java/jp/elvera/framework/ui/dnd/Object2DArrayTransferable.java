/*
 * Carries a copy of a grid of objects for drag and drop. It returns the stored grid for the
 * two-dimensional array flavor and tab- and line-separated text for the string flavor. Any other
 * flavor gives null.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 汎用的なオブジェクトの二次元配列のドラッグ・アンド・ドロップに利用するトランスファーブルです。
 */
class Object2DArrayTransferable implements Transferable {

  private static final DataFlavor[] flavors = {
      DnDUtils.OBJECT_2D_ARRAY_FLAVOR
  };

  private final Object[][] rows;

  public Object2DArrayTransferable(final Object[][] values) {
    if (values == null) {
      // A null input becomes an empty grid, so the transfer yields an empty array or an empty
      // string instead of failing.
      rows = new Object[0][0];
    } else {
      rows = new Object[values.length][];
      for (int i = 0, size = values.length; i < size; i++) {
        // Each row is copied at its own length, so the rows may be ragged and changes to the
        // caller's arrays do not reach the transfer.
        rows[i] = new Object[values[i].length];
        System.arraycopy(values[i], 0, rows[i], 0, values[i].length);
      }
    }
  }

  @Override
  public Object getTransferData(final DataFlavor flavor) {
    if (DnDUtils.OBJECT_2D_ARRAY_FLAVOR.equals(flavor)) {
      return rows;
    }
    if (DataFlavor.stringFlavor.equals(flavor)) {
      final StringBuilder builder = new StringBuilder();
      final String newLine = System.getProperty("line.separator");
      for (int i = 0, size = rows.length; i < size; i++) {
        if (i != 0) {
          builder.append(newLine);
        }
        final Object[] columns = rows[i];
        // Example: {{"a",1},{"b",2}} gives "a\t1", the line separator, then "b\t2"; null cells
        // print as "null".
        for (int j = 0, colmax = columns.length; j < colmax; j++) {
          if (j != 0) {
            builder.append("\t");
          }
          builder.append(columns[j]);
        }
      }
      return builder.toString();
    }
    return null;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    // A clone is returned so that callers cannot alter the shared static array.
    return flavors.clone();
  }

  @Override
  public boolean isDataFlavorSupported(final DataFlavor flavor) {
    return ArrayUtils.contains(getTransferDataFlavors(), flavor);
  }

}
