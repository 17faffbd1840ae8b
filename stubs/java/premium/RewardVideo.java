// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package premium;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareto.android_module_billing.BillingDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the billing module's premium offer view: a plain view with the texts, colours and
 * fonts it was given, a close control and a buy control that asks the billing stand-in (which
 * sells nothing).
 */
public class RewardVideo {
    /** What the offer view reports to its screen. */
    public interface Listener {
        void onCloseClicked();

        void onPurchaseCompleted();
    }

    private final Activity activity;
    private final Listener listener;
    private final BillingDataSource billing;
    private final RewardVideoBuilder options;
    private List<String> rewardedAdIds = new ArrayList<>();
    private LinearLayout view;

    RewardVideo(Activity activity, Listener listener, BillingDataSource billing, RewardVideoBuilder options) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
        this.options = options;
    }

    public RewardVideo setRewardedAdIds(List<String> ids) {
        rewardedAdIds = new ArrayList<>(ids);
        return this;
    }

    public View getView() {
        if (view != null) {
            return view;
        }
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(options.backgroundColor);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView close = new ImageView(activity);
        int icon = activity.getResources().getIdentifier(options.closeIcon, "drawable", activity.getPackageName());
        if (icon != 0) {
            close.setImageResource(icon);
        } else {
            close.setImageDrawable(new ColorDrawable(options.textColor));
        }
        close.setScaleType(options.closeScaleType);
        close.setPadding(options.closePadding[0], options.closePadding[1], options.closePadding[2], options.closePadding[3]);
        close.setLayoutParams(new LinearLayout.LayoutParams(dp(options.closeWidth), dp(options.closeHeight)));
        close.setContentDescription("close");
        close.setOnClickListener(v -> listener.onCloseClicked());
        view.addView(close);

        TextView title = new TextView(activity);
        title.setText(options.featureTitle);
        title.setTextColor(options.featureTitleColor);
        title.setTextSize(options.featureTitleSize);
        title.setTypeface(font(options.titleFont));
        title.setGravity(Gravity.CENTER);
        view.addView(title);

        Button buy = new Button(activity);
        buy.setText("Buy premium");
        buy.setTextColor(options.buttonTextColor);
        buy.setBackgroundColor(options.buttonBackgroundColor);
        buy.setTypeface(font(options.textFont));
        buy.setOnClickListener(v -> {
            if (billing.launchBillingFlow(activity, options.primarySku)) {
                listener.onPurchaseCompleted();
            }
        });
        view.addView(buy);
        return view;
    }

    public void release() {
    }

    public void onDestroy() {
        view = null;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private Typeface font(String asset) {
        try {
            return asset == null ? Typeface.DEFAULT : Typeface.createFromAsset(activity.getAssets(), asset);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
