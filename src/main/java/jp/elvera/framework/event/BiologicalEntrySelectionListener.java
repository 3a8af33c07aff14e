/*
 * Callbacks for changes to the selected entries and to the active entry, each given the event.
 */
package jp.elvera.framework.event;

import java.util.EventListener;

/**
 * 選択またはアクティブな要素の変化を受け取るリスナーです。
 *
 */
public interface BiologicalEntrySelectionListener extends EventListener {

    void selectionChanged(BiologicalEntrySelectionEvent e);

    void activeChanged(BiologicalEntrySelectionEvent e);
}
