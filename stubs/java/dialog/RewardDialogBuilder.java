// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package dialog;

import android.app.Activity;

/** STAND-IN for the ad module's builder of the reward dialog: it keeps what it is given. */
public class RewardDialogBuilder {
    private final Activity activity;
    private final RewardDialog.Listener listener;
    int titleColor;
    int titleStyle;
    int titleSize;
    int descColor;
    int descStyle;
    int subtitleColor;
    int subtitleSize;
    int backgroundColor;
    int buttonTextColor;
    int buttonTextSize;
    int buttonHeight;
    String titleFont;
    String descFont;
    String positiveButtonBackground;
    String negativeButtonBackground;
    int[] buttonPadding = new int[4];

    private RewardDialogBuilder(Activity activity, RewardDialog.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static RewardDialogBuilder with(Activity activity, RewardDialog.Listener listener) {
        return new RewardDialogBuilder(activity, listener);
    }

    public RewardDialogBuilder setTitleColor(int value) {
        titleColor = value;
        return this;
    }

    public RewardDialogBuilder setTitleStyle(int value) {
        titleStyle = value;
        return this;
    }

    public RewardDialogBuilder setTitleSize(int value) {
        titleSize = value;
        return this;
    }

    public RewardDialogBuilder setDescColor(int value) {
        descColor = value;
        return this;
    }

    public RewardDialogBuilder setDescStyle(int value) {
        descStyle = value;
        return this;
    }

    public RewardDialogBuilder setSubtitleColor(int value) {
        subtitleColor = value;
        return this;
    }

    public RewardDialogBuilder setSubtitleSize(int value) {
        subtitleSize = value;
        return this;
    }

    public RewardDialogBuilder setBackgroundColor(int value) {
        backgroundColor = value;
        return this;
    }

    public RewardDialogBuilder setButtonTextColor(int value) {
        buttonTextColor = value;
        return this;
    }

    public RewardDialogBuilder setButtonTextSize(int value) {
        buttonTextSize = value;
        return this;
    }

    public RewardDialogBuilder setButtonHeight(int value) {
        buttonHeight = value;
        return this;
    }

    public RewardDialogBuilder setTitleFont(String value) {
        titleFont = value;
        return this;
    }

    public RewardDialogBuilder setDescFont(String value) {
        descFont = value;
        return this;
    }

    public RewardDialogBuilder setPositiveButtonBackground(String value) {
        positiveButtonBackground = value;
        return this;
    }

    public RewardDialogBuilder setNegativeButtonBackground(String value) {
        negativeButtonBackground = value;
        return this;
    }

    public RewardDialogBuilder setButtonPadding(int left, int top, int right, int bottom) {
        buttonPadding = new int[]{left, top, right, bottom};
        return this;
    }

    public RewardDialog build() {
        return new RewardDialog(activity, listener, this);
    }
}
