package jp.elvera.framework.ui.event;

import java.util.EventObject;

import jp.elvera.framework.ui.effect.Effect;

/**
 * Event fired by an {@link Effect}; the source is the effect itself.
 */
public class EffectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public EffectEvent(final Effect source) {
        super(source);
    }
}
