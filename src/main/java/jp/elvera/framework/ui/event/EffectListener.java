package jp.elvera.framework.ui.event;

import java.util.EventListener;

/**
 * Receives the start, each step and the end of an effect.
 */
public interface EffectListener extends EventListener {

    /** effectが開始したときに発生するイベントです。 */
    void effectStart(EffectEvent e);

    /** Effectがcomputeメソッドを呼ぶ毎に発生するイベントです。 */
    void effectUpdate(EffectEvent e);

    /** effectが終了したときに発生するイベントです。 */
    void effectEnd(EffectEvent e);
}
