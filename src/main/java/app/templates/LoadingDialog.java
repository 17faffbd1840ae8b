/*
 * Keeps at most one loading dialog. getInstance gives the shared holder, show replaces any dialog
 * still open with a new one on the given context, and dismiss closes the dialog and forgets it.
 */
package app.templates;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import app.res.LayoutResources;

/** The app's one "please wait" dialog, shown over whichever screen is busy. */
public class LoadingDialog {
    private static LoadingDialog instance;
    private Dialog dialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void show(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Closing the earlier dialog first stops two dialogs from stacking when show is called
        // twice.
        dismiss();
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutResources.dialog_loading);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The reference is cleared even when the dialog was not showing, so the old dialog and
            // its context are no longer held here.
            dialog = null;
        }
    }
}
