/*
 * "Save" action that stores JOptionPane.OK_OPTION as the axis editor's returnValue and hides its
 * dialog. This lets the caller tell a save apart from a cancel, which stores 1.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
class SaveAction extends AbstractAction {
    final CorrelationScatterPlotAxisEditor editor;

    public SaveAction(CorrelationScatterPlotAxisEditor editor) {
        super("Save");
        Objects.requireNonNull(editor);
        this.editor = editor;
        putValue(Action.SHORT_DESCRIPTION, "Apply changes and close this window." );
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Written before hiding so the value is in place when the caller reads it after the dialog
        // closes.
        this.editor.returnValue = JOptionPane.OK_OPTION;
        this.editor.dialog.setVisible(false);
    }
}
