/*
 * A table cell renderer that right-aligns Float values and formats them with FloatFormat; other
 * value types keep the default rendering.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import jp.elvera.framework.ui.text.FloatFormat;

/**
 * Float型の列の表示をフォーマット。<br/>
 * 使い方：
 * TableColumn#setCellRenderer(new FloatColumnTableCellRenderer());
 */
public class FloatColumnTableCellRenderer extends DefaultTableCellRenderer {

    private final FloatFormat format = new FloatFormat();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Float) { // 他の数値型は対象外であることを明確にする
            // instanceof already excludes null, so the casts cannot fail. NaN and infinities are
            // shown as empty text instead of being passed to FloatFormat.
            if (!Float.isNaN((float) value) && !Float.isInfinite((float) value)) {
                String formatted = format.format((float) value);
                label.setText(formatted);
            } else {
                label.setText("");
            }
            label.setHorizontalAlignment(JLabel.RIGHT);
        }
        return label;
    }
}
