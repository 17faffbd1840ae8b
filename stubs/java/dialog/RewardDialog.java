// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the ad module's "watch a video for a reward" dialog: a plain dialog with the given
 * texts and a cancel and a watch button that call its Listener.
 */
public class RewardDialog {
    /** What the dialog's buttons report. */
    public interface Listener {
        void onCancel();

        void onWatchVideo();
    }

    private final Dialog dialog;
    private final TextView title;
    private final TextView description;
    private final Button cancel;
    private final Button watch;

    RewardDialog(Activity activity, Listener listener, RewardDialogBuilder options) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.backgroundColor);
        title = text(activity, options.titleColor, options.titleSize, font(activity, options.titleFont));
        description = text(activity, options.descColor, options.subtitleSize, font(activity, options.descFont));
        cancel = button(activity, options);
        watch = button(activity, options);
        cancel.setOnClickListener(v -> listener.onCancel());
        watch.setOnClickListener(v -> listener.onWatchVideo());
        root.addView(title);
        root.addView(description);
        root.addView(cancel);
        root.addView(watch);
        dialog.setContentView(root);
    }

    public void setTexts(RewardDialogText text) {
        title.setText(text.title);
        description.setText(text.description);
        cancel.setText(text.cancelText);
        watch.setText(text.rewardText);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private static TextView text(Activity activity, int color, int size, Typeface typeface) {
        TextView view = new TextView(activity);
        view.setTextColor(color);
        if (size > 0) {
            view.setTextSize(size);
        }
        view.setTypeface(typeface);
        return view;
    }

    private static Button button(Activity activity, RewardDialogBuilder options) {
        Button button = new Button(activity);
        button.setTextColor(options.buttonTextColor);
        if (options.buttonTextSize > 0) {
            button.setTextSize(options.buttonTextSize);
        }
        button.setPadding(options.buttonPadding[0], options.buttonPadding[1], options.buttonPadding[2], options.buttonPadding[3]);
        return button;
    }

    private static Typeface font(Activity activity, String asset) {
        try {
            return asset == null ? Typeface.DEFAULT : Typeface.createFromAsset(activity.getAssets(), asset);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
