package ui.dialog.alert.holder;

import android.app.Dialog;

/** Holds the alert dialog a screen shows, so that the screen can dismiss it when it goes away. */
public class AlertDialogHolder {

    private Dialog dialog;

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
