package jp.elvera.framework.ui;

import javax.swing.JComponent;

import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * A pane that shows or hides its view with an animation.
 */
public interface DisclosurePane {

    void collapse();

    void expand();

    void toggle();

    boolean isExpanded();

    void addDisclosureListener(DisclosureListener l);

    void removeDisclosureListener(DisclosureListener l);

    JComponent getView();

    void setView(JComponent view);
}
