package jp.elvera.framework.ui;

import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

public interface Lookupable {
    /**
     * How imported values are written into a column whose header the table already has. The
     * first constant is the initial choice of the wizard's question.
     */
    public enum OverwriteOption {
        REPLACE_ENTIRELY("Replace the column entirely"),
        FILL_BLANKS_ONLY("Fill blank cells only");

        private final String text;

        OverwriteOption(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public DefaultTableModel getExcerptedTableModel();

    public Object[] getTableDataForLookup(int keyColumn);

    public void insertColumnData(String key, String[] values, OverwriteOption opt);

    public JTable getTableToOverwrite();
    /**
     * 指定列に値を書き込みます。FILL_BLANKS_ONLYの場合は空のセルのみ書き込みます。
     * 
     * @param keyColumn
     * @param values
     * @param opt
     */
    default void overwrite(int keyColumn, String[] values, OverwriteOption opt) {
        final JTable table = getTableToOverwrite();
        // Index i is both the row and the values position, so the table needs at least
        // values.length rows.
        Stream<Integer> is = Stream.iterate(0, i -> i + 1).limit(values.length);
        // A null cell counts as blank, the same as an empty string.
        if (OverwriteOption.FILL_BLANKS_ONLY == opt) {
            is = is.filter(i -> StringUtils.isEmpty(Objects.toString(table.getValueAt(i, keyColumn), "")));
        }
        // A null value always leaves the cell unchanged, whatever the option.
        is.filter(i -> values[i] != null)
            .forEach(i -> table.setValueAt(values[i], i, keyColumn));
    }

    public void beginCompoundEdit();

    public void endCompoundEdit();
}
