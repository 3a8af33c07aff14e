/*
 * "Preview" action that re-sends its event to every ActionListener registered in the axis editor's
 * listenerList, with the editor as source. Listeners can then apply the current settings while the
 * window stays open.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;

@SuppressWarnings("serial")
class PreviewAction extends AbstractAction {
    final CorrelationScatterPlotAxisEditor editor;

    public PreviewAction(CorrelationScatterPlotAxisEditor editor) {
        super("Preview");
        Objects.requireNonNull(editor);
        this.editor = editor;
        putValue(Action.SHORT_DESCRIPTION, "Apply changes without closing this window");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // 登録済みの ActionListener にエディタを発生源としてイベントを通知する
        Object[] listeners = this.editor.listenerList
                .getListenerList();

        // The event is built lazily, only once at least one ActionListener is found. That single
        // event object is shared by all of them.
        ActionEvent actionEvent = null;
        // getListenerList holds class/listener pairs, with the listener at i + 1. Stepping back
        // from the end by two notifies the most recently added listener first.
        for (int i = listeners.length - 2; 0 <= i; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (actionEvent == null) {
                    actionEvent = new ActionEvent(this.editor,
                            e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
                }
                ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
            }
        }
    }
}
