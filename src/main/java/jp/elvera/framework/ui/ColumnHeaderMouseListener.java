package jp.elvera.framework.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A {@link java.awt.event.MouseListener} class for editing a column header. When clicking a column header of a table,
 * if the column is a JCheckBox, it will be selected or deselected. If the column is a JCheckBox and is double-clicked,
 * it will be edited.
 *
 */
class ColumnHeaderMouseListener extends MouseAdapter {

    /**
     * The name editor now shown over the header, or null when none is open.
     */
    private JTextField editor;
    /**
     * The header check box whose text the editor writes back on save.
     */
    private JCheckBox checkBox;
    private JTableHeader header;

    final LookupPage2 page;

    /**
     * Constructor
     *
     * @param page the owning {@link jp.elvera.framework.ui.LookupPage2}
     */
    ColumnHeaderMouseListener(LookupPage2 page) {
        super();

        Objects.requireNonNull(page);

        this.page = page;
    }

    /** {@inheritDoc} */
    @Override
    public void mouseClicked(MouseEvent evt) {
        LookupPage2.LOGGER.finest("mouseClicked in");
        // Kept so that saveAndClose, also run from the focus listener, can repaint this header.
        header = (JTableHeader) evt.getSource();
        final JTable table = header.getTable();
        final TableColumnModel columnModel = table.getColumnModel();
        final int index = columnModel.getColumnIndexAtX(evt.getX());
        // View column 0 is never handled, and -1 means the click fell past the last column.
        if (index <= 0) { // the first column
            return;
        }

        // Columns may be reordered in the view, so the identifier is looked up by model index.
        final int modelIndex = table.convertColumnIndexToModel(index);
        final ColumnTableModel model = (ColumnTableModel) table.getModel();
        final Object column = model.getColumn(modelIndex);
        if (!(column instanceof JCheckBox)) {
            return;
        }

        final Rectangle rect = header.getHeaderRect(index);
        // Header bounds and click are put in the page's coordinates so the half test compares like
        // with like.
        final Rectangle compRect = SwingUtilities.convertRectangle(header, rect, page);
        final Point point = SwingUtilities.convertPoint(header, evt.getPoint(), page);

        // lower half of the header: the name
        if ((compRect.y + compRect.height / 2) < point.getY()) {
            // double click
            if (evt.getClickCount() == 2) {
                // A new double click drops the previous editor without saving its text.
                if (editor != null) {
                    page.wizard.getLayeredPane().remove(editor);
                    editor = null;
                }
                checkBox = (JCheckBox) column;
                final String name = checkBox.getText();
                editor = new JTextField(name);
                editor.setDocument(new TabReplacedDocument());
                editor.setText(name);
                editor.selectAll();
                page.wizard.getLayeredPane().add(editor, JLayeredPane.POPUP_LAYER);
                // Covers only the lower half: a 40-pixel header at y=0 gives an editor at y=20,
                // height 20.
                editor.setBounds(compRect.x, (compRect.y + compRect.height / 2), compRect.width, compRect.height / 2);
                editor.requestFocusInWindow();

                // Losing focus saves, as does pressing Enter through the action listener below.
                editor.addFocusListener(new EditorFocusListener(this));

                editor.addActionListener(event -> saveAndClose());
            } else {
                // single click
                saveAndClose();
            }

        } else {
            // upper half of the header: toggle the check box
            LookupPage2.LOGGER.fine("rect.y + rect.height / 2 >= point.getY()");

            final JCheckBox chkBox = (JCheckBox) column;
            chkBox.setSelected(!chkBox.isSelected());
            header.repaint();
            page.columnSelectionChanged();

            saveAndClose();
        }
    }

    /**
     * Can run twice, from Enter then focus loss; the second call finds editor null and only clears
     * the fields.
     */
    void saveAndClose() {
        LookupPage2.LOGGER.fine("saveAndClose in");
        if (editor != null) {
            if (checkBox != null) {
                checkBox.setText(editor.getText());
            }
            page.wizard.getLayeredPane().remove(editor);
            page.wizard.getLayeredPane().repaint();
            header.repaint();
        }
        editor = null;
        checkBox = null;
    }

}
