/*
 * Callback given the SampleGroupSelectionModel itself, from which getSelectList reads the new
 * selection.
 */
package jp.elvera.framework.event;

import java.util.EventListener;

/**
 * サンプルグループの選択の変化を受け取るリスナーです。
 *
 */
public interface SampleGroupSelectionListener extends EventListener {

    void selectionChanged(SampleGroupSelectionModel model);
}
