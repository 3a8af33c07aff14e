/*
 * Event that carries only its source and is passed to MeasurementSelectionListener callbacks.
 */
package jp.elvera.framework.event;

import java.util.EventObject;

/**
 * 選択またはアクティブな要素の変化を通知するイベントです。
 *
 */
public class MeasurementSelectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public MeasurementSelectionEvent(Object source) {

        super(source);
    }
}
