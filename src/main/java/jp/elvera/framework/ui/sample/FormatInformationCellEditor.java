/*
 * A table cell editor that shows a format information label instead of an input field.
 * getTableCellEditorComponent stores the cell value and builds a new label for it.
 * getCellEditorValue later returns that same stored string, so editing never changes the cell's
 * value.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * フォーマット情報を編集するためのテーブル上のセルエディターです。
 */
public class FormatInformationCellEditor extends AbstractCellEditor implements TableCellEditor {

  /**
   * フォーマットのXMLです。
   */
  private String xml;

  /**
   * セルの編集可否によって背景色を切り替えるかどうかです。
   */
  private final boolean setUneditableColor;

  /**
   * インスタンスを生成します。
   */
  public FormatInformationCellEditor() {
    this(false);
  }

  /**
   * インスタンスを生成します。
   *
   * @param setUneditableColor セルの編集可否によって背景色を切り替える場合は {@code true}
   */
  public FormatInformationCellEditor(final boolean setUneditableColor) {
    this.setUneditableColor = setUneditableColor;
  }

  @Override
  public Object getCellEditorValue() {
    return xml;
  }

  @Override
  public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
      final int row, final int column) {

    // Cell values must be String or null, otherwise the cast throws. A null or blank string yields
    // a label with no icon.
    xml = (String) value;

    final var editor = new FormatInformationLabel(xml);
    // With the flag set, the background comes from the look-and-feel key for uneditable columns;
    // otherwise it matches the table's selection color.
    if (setUneditableColor) {
      editor.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
    } else {
      editor.setBackground(table.getSelectionBackground());
    }
    return editor;
  }
}
