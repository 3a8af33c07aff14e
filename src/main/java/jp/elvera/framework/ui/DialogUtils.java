package jp.elvera.framework.ui;

import java.awt.Dialog;
import java.awt.Window;

/**
 * Class for Dialog Utilities
 *
 */
final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Align AlwaysOnTop Property of a modal dialog
     *
     * @param dialog target dialog
     */
    static void alignAlwaysOnTop(Dialog dialog) {

        // Non-modal dialogs are left as they are.
        if (!dialog.isModal() || !dialog.isAlwaysOnTopSupported()) {
            return;
        }

        // One showing always-on-top window is enough to keep the modal dialog above it; the flag
        // is only set, never cleared.
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.isAlwaysOnTop()) {
                dialog.setAlwaysOnTop(true);
                break;
            }
        }
    }

}
