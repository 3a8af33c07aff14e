package jp.elvera.framework.event;

/**
 * Loading stages. ordinal() and compareTo() follow this declared order.
 */
public enum LoadStateEvent$StateValue {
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
