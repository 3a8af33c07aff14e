/*
 * A Cancel-labelled action that only disposes the progress dialog passed to the constructor; a
 * null dialog is rejected with NullPointerException.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ProgressDialogCancelAction extends AbstractAction {

    final ProgressDialog dialog;

    ProgressDialogCancelAction(ProgressDialog dialog) {
        super("Cancel");

        Objects.requireNonNull(dialog);

        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.dispose();
    }

}
