/*
 * Sets the axis editor's returnValue to 1 when its window starts closing. This is the value
 * CancelAction stores, so a window close is read as a cancel.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

class ClosingCancelWindowListener extends WindowAdapter {
    final CorrelationScatterPlotAxisEditor editor;

    ClosingCancelWindowListener(CorrelationScatterPlotAxisEditor editor) {
        super();
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.editor.returnValue = 1;
    }
}
