/*
 * Callbacks for changes to the selected measurements and to the active one.
 */
package jp.elvera.framework.event;

import java.util.EventListener;

/**
 * 選択またはアクティブな要素の変化を受け取るリスナーです。
 *
 */
public interface MeasurementSelectionListener extends EventListener {

    void selectionChanged(MeasurementSelectionEvent e);

    void activeChanged(MeasurementSelectionEvent e);
}
