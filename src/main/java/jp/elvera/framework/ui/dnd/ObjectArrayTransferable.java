/*
 * Carries a copy of an object array, such as the values selected in a list, for drag and drop. It
 * returns the stored array for OBJECT_ARRAY_FLAVOR and the elements' string forms joined by the
 * platform line separator for the string flavor. Any other flavor gives null, and only the array
 * flavor is advertised.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 汎用的なオブジェクトの配列のドラッグ・アンド・ドロップに利用するトランスファーブルです。
 */
class ObjectArrayTransferable implements Transferable {

  private static final DataFlavor[] flavors = {
      DnDUtils.OBJECT_ARRAY_FLAVOR
  };

  private final Object[] items;

  public ObjectArrayTransferable(final Object[] objects) {
    if (objects == null) {
      // A null input becomes an empty array, so a drop inserts nothing.
      this.items = new Object[0];
    } else {
      this.items = new Object[objects.length];
      System.arraycopy(objects, 0, items, 0, objects.length);
    }
  }

  @Override
  public Object getTransferData(final DataFlavor flavor) {
    if (DnDUtils.OBJECT_ARRAY_FLAVOR.equals(flavor)) {
      return items;
    }
    if (DataFlavor.stringFlavor.equals(flavor)) {
      final StringBuilder builder = new StringBuilder();
      final String separator = System.getProperty("line.separator");
      // Example: {"x", 5} gives "x", the line separator, then "5".
      for (int i = 0, size = items.length; i < size; i++) {
        if (i != 0) {
          builder.append(separator);
        }
        builder.append(items[i]);
      }
      return builder.toString();
    }
    return null;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return flavors.clone();
  }

  @Override
  public boolean isDataFlavorSupported(final DataFlavor flavor) {
    return ArrayUtils.contains(getTransferDataFlavors(), flavor);
  }

}
