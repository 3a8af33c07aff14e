/*
 * Callback given each LoadStateEvent as the startup stage changes.
 */
package jp.elvera.framework.event;

import java.util.EventListener;

/**
 * プラットフォームの起動段階の変化を受け取るリスナーです。
 *
 */
public interface LoadStateListener extends EventListener {

    void stateChanged(LoadStateEvent e);
}
