/*
 * Calls the editor's applyMajorTickInterval when the attached field loses focus permanently.
 * Temporary losses, such as focus moving to another window, leave the entered value unapplied.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

class ThirdAxisFocusListener extends FocusAdapter {
    final CorrelationScatterPlotAxisEditor editor;

    ThirdAxisFocusListener(CorrelationScatterPlotAxisEditor editor) {
        super();
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e.isTemporary())
            return;
        this.editor.applyMajorTickInterval();
    }
}
