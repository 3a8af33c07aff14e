/*
 * Event that carries only its source and is passed to BiologicalEntrySelectionListener callbacks.
 */
package jp.elvera.framework.event;

import java.util.EventObject;

/**
 * 選択またはアクティブな要素の変化を通知するイベントです。
 *
 */
public class BiologicalEntrySelectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public BiologicalEntrySelectionEvent(Object source) {

        super(source);
    }
}
