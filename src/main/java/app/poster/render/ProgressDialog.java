/*
 * A Dialog whose setProgressText looks up txt_progress on every call, so a content view holding
 * that id must be set before it is used.
 */
package app.poster.render;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import app.res.IdResources;

/** A dialog that shows how far a render has come; its content view holds the text. */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setProgressText(String text) {
        ((TextView) findViewById(IdResources.txt_progress)).setText(text);
    }
}
