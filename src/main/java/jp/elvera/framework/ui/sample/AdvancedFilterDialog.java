/*
 * Builds a modal dialog for editing per-column filters on a sample table. The top row picks a
 * column, an operator and a value and adds them through AddFilterAction; the centre lists the
 * current filters grouped by column; the bottom holds clear, apply and cancel buttons. State lives
 * in filterMap, a sorted map from column name to a map of filter value to operator, which
 * rebuildFilterPanel redraws in full. The caller's map is copied in and getFilterMap copies it
 * back out, so the dialog and caller never share inner maps.
 */
package jp.elvera.framework.ui.sample;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import jp.elvera.framework.model.SelectableColumnModel;

public class AdvancedFilterDialog extends JDialog {

    /**
     * filterMap is read as a raw map of column name to value-to-operator map; column keys must be
     * Strings, and value keys must be non-null and mutually comparable, since each inner map is
     * copied into a naturally ordered TreeMap.
     */
    public AdvancedFilterDialog(final Frame owner,
                                final JTable sampleTable,
                                final Map filterMap,
                                final List<SelectableColumnModel> advancedFilterColumns,
                                final String[] seriesNames) {
        // true makes the dialog modal, so setVisible blocks the caller until the dialog closes.
        super(owner, true);

        this.sampleTable = sampleTable;
        this.seriesNames = seriesNames;

        setTitle("Advanced Filter");
        final Container contents = getContentPane();
        ((JComponent) contents).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contents.setLayout(new BorderLayout(0, 5));
        {
            final JPanel addPanel = new JPanel();
            contents.add(addPanel, BorderLayout.NORTH);
            addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.X_AXIS));
            {
                final JComboBox columnComboBox = new JComboBox(columnComboBoxModel);
                addPanel.add(columnComboBox);
                // A zero minimum size lets the column and value boxes shrink when the dialog is
                // narrow, while the operator box below is pinned to its preferred size.
                columnComboBox.setMinimumSize(new Dimension());
                columnComboBox.addItemListener(e -> {
                    // Only the SELECTED half of a selection change refreshes the value choices;
                    // the DESELECTED event for the previous item is ignored.
                    if (ItemEvent.SELECTED == e.getStateChange()) {
                        updateValueChoices();
                    }
                });
            }
            addPanel.add(Box.createHorizontalStrut(2));
            {
                final JComboBox operatorComboBox = new JComboBox(operatorComboBoxModel);
                addPanel.add(operatorComboBox);
                final Dimension comboBoxSize = operatorComboBox.getPreferredSize();
                operatorComboBox.setMaximumSize(comboBoxSize);
                operatorComboBox.setMinimumSize(comboBoxSize);
            }
            addPanel.add(Box.createHorizontalStrut(2));
            {
                final JComboBox valueComboBox = new JComboBox(columnValueComboBoxModel);
                addPanel.add(valueComboBox);
                valueComboBox.setMinimumSize(new Dimension());
            }
            addPanel.add(Box.createHorizontalStrut(5));
            addPanel.add(new JButton(addAction));
        }
        {
            final JScrollPane filterScroll = new JScrollPane(filterPanel);
            contents.add(filterScroll, BorderLayout.CENTER);
            filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
        }
        {
            final JPanel buttonPanel = new JPanel();
            contents.add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(new JButton(clearAction));
            buttonPanel.add(Box.createHorizontalGlue());
            final JButton okButton = new JButton(new ApplyFilterAction(this));
            buttonPanel.add(okButton);
            // Pressing Enter in the dialog triggers the apply button.
            getRootPane().setDefaultButton(okButton);
            buttonPanel.add(new JButton(new CancelFilterAction(this)));
        }

        // Series Name is first in both the combo box and columnNameList, so its filters sort ahead
        // of all table columns in filterMap.
        List columnNameList = new ArrayList<>();
        columnNameList.add(FILTER_SERIES_COLUMN.getName());
        columnComboBoxModel.addElement(FILTER_SERIES_COLUMN);
        // Columns named Files, Image, Format Info or Import Info are not offered for filtering;
        // the rest keep their list order.
        advancedFilterColumns.stream()
                .filter(column -> Stream.of("Files", "Image", "Format Info", "Import Info").noneMatch(s -> Objects.equals(column.getName(), s))).forEach(column -> {
            columnNameList.add(column.getName());
            columnComboBoxModel.addElement(column);
        });
        if (columnNameList.isEmpty()) {
            addAction.setEnabled(false);
        }
        // Sorts columns by their position in columnNameList. Any key not in the list has index -1,
        // so such keys sort first, among themselves by name.
        this.filterMap = new TreeMap(Comparator.comparingInt(columnNameList::indexOf).thenComparing(Object::toString));
        ((Map) filterMap).forEach((column, filterValueMap) -> {
            // Copying the caller's inner maps means later edits here do not change them; the copy
            // orders filter values by natural order.
            this.filterMap.put((String) column, new TreeMap((Map) filterValueMap));
        });
        // Must run after filterMap is assigned, since the panel is built from it.
        rebuildFilterPanel();
    }

    public boolean isFiltered() {
        return filtered;
    }

    public Map getFilterMap() {
        // Both levels are copied into HashMaps, so callers get a snapshot they can change freely,
        // and the column and value ordering is not kept.
        Map map = new HashMap();
        filterMap.forEach((column, filterValueMap) -> {
            map.put(column, new HashMap((Map) filterValueMap));
        });
        return map;
    }

    /**
     * Refills the value box for the selected column: the series column offers the series names,
     * and any other column offers the distinct values of the first table column whose header
     * matches its name.
     */
    private void updateValueChoices() {
        final SelectableColumnModel selectedColumn = (SelectableColumnModel) columnComboBoxModel.getSelectedItem();
        if (Objects.isNull(selectedColumn)) {
            return;
        }
        columnValueComboBoxModel.removeAllElements();
        if (selectedColumn == FILTER_SERIES_COLUMN) {
            Arrays.stream(seriesNames).forEach(seriesName -> {
                columnValueComboBoxModel.addElement(seriesName);
            });
        } else {
            // Matching is by header name in view order; with no match the value list stays empty
            // because it was cleared above.
            final Optional columnIndexOptional = Stream.iterate(0, i -> i + 1).limit(sampleTable.getColumnCount()).filter(i -> Objects.equals(selectedColumn.getName(), sampleTable.getColumnName(i))).findFirst();
            if (!columnIndexOptional.isPresent()) {
                return;
            }
            final TableModel model = sampleTable.getModel();
            // The view index must be converted, since columns may have been moved in the view
            // while the model keeps its own order.
            final int modelColumnIndex = sampleTable.convertColumnIndexToModel((Integer) columnIndexOptional.get());
            // Rows are read from the model, so rows hidden by a table sorter or filter still
            // contribute values; sorted() needs the values to be non-null and mutually comparable.
            Stream.iterate(0, i -> i + 1).limit(model.getRowCount()).map(i -> model.getValueAt(i, modelColumnIndex)).distinct().sorted().forEach(columnValue -> {
                columnValueComboBoxModel.addElement(columnValue);
            });
        }
    }

    /**
     * Discards and recreates the whole filter panel from filterMap: one titled panel per column in
     * map order, each with one row per filter value. Call it after every change to filterMap,
     * since nothing else updates the panel.
     */
    final void rebuildFilterPanel() {
        filterPanel.removeAll();
        filterMap.forEach((column, filterValueMap) -> {
            final JPanel columnPanel = new JPanel();
            filterPanel.add(columnPanel);
            columnPanel.setBorder(BorderFactory.createTitledBorder(column));
            final GroupLayout layout = new GroupLayout(columnPanel);
            columnPanel.setLayout(layout);
            GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

            final GroupLayout.ParallelGroup orGroup = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
            final GroupLayout.ParallelGroup operatorGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            final GroupLayout.ParallelGroup valueGroup = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
            final GroupLayout.ParallelGroup removeGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            // A one-element array lets the lambda change the flag; only the first row of a column
            // gets an empty or-label, so values A and B read "= A" then "or = B".
            final boolean[] isFirstRow = {true};
            ((Map) filterValueMap).forEach((filterValue, operator) -> {
                final JLabel orLabel = new JLabel("or");
                if (isFirstRow[0]) {
                    orLabel.setText("");
                    isFirstRow[0] = false;
                }
                orGroup.addComponent(orLabel);
                orLabel.setMinimumSize(new Dimension(24, orLabel.getPreferredSize().height));

                final JTextField operatorField = new JTextField(operator.toString(), 2);
                operatorGroup.addComponent(operatorField);
                operatorField.setMaximumSize(new Dimension(24, operatorField.getPreferredSize().height));
                operatorField.setEditable(false);
                // Moving the caret to 0 shows the start of text that is longer than the field.
                operatorField.setCaretPosition(0);
                operatorField.setHorizontalAlignment(SwingConstants.RIGHT);
                operatorField.setOpaque(true);
                operatorField.setBackground(Color.WHITE);

                final JTextField valueField = new JTextField(Objects.toString(filterValue, ""), 10);
                valueGroup.addComponent(valueField);
                valueField.setEditable(false);
                valueField.setCaretPosition(0);
                valueField.addFocusListener(new FilterFieldFocusListener(this));
                valueField.setOpaque(true);
                valueField.setBackground(Color.WHITE);

                final JButton removeButton = new JButton(new RemoveFilterAction(this, column, filterValue));
                removeGroup.addComponent(removeButton);

                verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(orLabel)
                        .addComponent(operatorField)
                        .addComponent(valueField)
                        .addComponent(removeButton)
                );
            });
            // Four component columns sit side by side with gaps of 5, 5, 2 and 5 pixels, while
            // each row's components share one baseline-aligned vertical group.
            GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
            horizontalGroup
                    .addGap(5)
                    .addGroup(orGroup)
                    .addGap(5)
                    .addGroup(operatorGroup)
                    .addGap(2)
                    .addGroup(valueGroup)
                    .addGap(5)
                    .addGroup(removeGroup)
            ;

            layout.setVerticalGroup(verticalGroup);
            layout.setHorizontalGroup(horizontalGroup);
        });
        // Trailing vertical glue keeps the column panels packed at the top of the scroll area.
        filterPanel.add(Box.createVerticalGlue());
        // Components are replaced while the dialog may already be on screen, so layout and
        // painting are redone explicitly.
        filterPanel.revalidate();
        filterPanel.repaint();
        // Clear is enabled while at least one column entry exists, even if that entry has no
        // values.
        clearAction.setEnabled(!filterMap.isEmpty());
    }

    /**
     * toString returns the symbol, which is what the operator combo box and the operator fields
     * display.
     */
    public enum Operator {
        EQUAL("="), NOT_EQUAL("!=");

        private Operator(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        private final String label;
    }

    /**
     * Shared instance that updateValueChoices recognises by identity, so only this column object
     * triggers the series-name list.
     */
    public static final SelectableColumnModel FILTER_SERIES_COLUMN = new SelectableColumnModel("Series Name", "Series Name", true);
    final DefaultComboBoxModel columnComboBoxModel = new DefaultComboBoxModel();
    final ComboBoxModel operatorComboBoxModel = new DefaultComboBoxModel(Operator.values());
    final DefaultComboBoxModel columnValueComboBoxModel = new DefaultComboBoxModel();
    /**
     * These field initializers run before the constructor body, so the actions, models and panel
     * already exist when the layout code uses them; the actions receive this while filterMap is
     * still unassigned.
     */
    private final AddFilterAction addAction = new AddFilterAction(this);
    final SortedMap<String, Map<Object, Operator>> filterMap;
    private final JPanel filterPanel = new JPanel();
    private final ClearAllFiltersAction clearAction = new ClearAllFiltersAction(this);
    /**
     * Starts true; this class only reads it.
     */
    boolean filtered = true;

    private final JTable sampleTable;
    private final String[] seriesNames;

}
