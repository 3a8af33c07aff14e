/*
 * Swing action labelled "Cancel" that sets the axis editor's returnValue to 1 and hides its
 * dialog. Whoever showed the dialog reads returnValue afterwards to learn how it was closed.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;

@SuppressWarnings("serial")
class CancelAction extends AbstractAction  {
    final CorrelationScatterPlotAxisEditor editor;

    public CancelAction(CorrelationScatterPlotAxisEditor editor) {
        super("Cancel");
        Objects.requireNonNull(editor);
        this.editor = editor;
        putValue(Action.SHORT_DESCRIPTION, "Discard changes and close this window."
                );
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The result is stored before the dialog is hidden, so a caller reading it once the dialog
        // closes already sees it.
        this.editor.returnValue = 1;
        this.editor.dialog.setVisible(false);
    }
}
