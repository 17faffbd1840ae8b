package app.templates;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;

/** A small dialog with a spinning progress bar, shown while a task runs. */
public class LoadingDialog {
    private Dialog dialog;

    public static LoadingDialog getInstance() {
        return new LoadingDialog();
    }

    public void show(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
