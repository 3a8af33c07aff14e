/*
 * Starts the progress dialog's background worker when the window is first opened, so the work
 * begins only after the dialog is showing.
 */
package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

class ProgressDialogWindowListener extends WindowAdapter {

    final ProgressDialog dialog;

    ProgressDialogWindowListener(ProgressDialog dialog) {
        super();

        Objects.requireNonNull(dialog);

        this.dialog = dialog;
    }

    @Override
    public void windowOpened(WindowEvent event) {
        super.windowOpened(event);

        dialog.worker.execute();
    }

}
