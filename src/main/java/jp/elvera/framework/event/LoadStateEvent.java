/*
 * Event carrying one StateValue, the startup stage the platform has reached. Stages are declared
 * in loading order, so a listener can compare progress with compareTo.
 */
package jp.elvera.framework.event;

import java.util.EventObject;

/**
 * プラットフォームの起動段階の変化を通知するイベントです。
 *
 */
public class LoadStateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Loading stages. ordinal() and compareTo() follow this declared order.
     */
    public enum StateValue {
        STARTED,
        PREFERENCE_MANAGER_LOADED,
        PROXY_PROPERTIES_SET,
        PLUGIN_MANAGER_LOADED,
        ORGANISM_MANAGER_LOADED,
        BIOLOGICAL_TABLE_MANAGER_LOADED,
        SERIES_MANAGER_LOADED,
        MAIN_FRAME_LOADED,
        PLUGIN_LOADED,
        LOADED
    }

    private final StateValue state;

    public LoadStateEvent(Object source, StateValue state) {

        super(source);
        // The state is stored as given, without a null check.
        this.state = state;
    }

    public StateValue getState() {

        return this.state;
    }
}
