package jp.elvera.framework.ui.event;

import java.util.EventListener;

/**
 * Receives the start and the end of expanding and collapsing of a disclosure pane.
 */
public interface DisclosureListener extends EventListener {

    void disclosureExpanding(DisclosureEvent e);

    void disclosureExpanded(DisclosureEvent e);

    void disclosureCollapsing(DisclosureEvent e);

    void disclosureCollapsed(DisclosureEvent e);
}
