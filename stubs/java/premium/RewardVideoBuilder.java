// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package premium;

import android.app.Activity;
import android.widget.ImageView;

import com.quareto.android_module_billing.BillingDataSource;

/** STAND-IN for the billing module's builder of the premium offer view: it keeps what it is given. */
public class RewardVideoBuilder {
    private final Activity activity;
    private final RewardVideo.Listener listener;
    private final BillingDataSource billing;
    int backgroundColor;
    int textColor;
    int headerBackgroundColor;
    int headerTextColor;
    int headerTextSize;
    int offerTextColor;
    int bulletTextColor;
    int offerBackgroundColor;
    int offerBannerColor;
    int priceColor;
    int periodColor;
    int subscribeTextColor;
    int dialogBackgroundColor;
    int dialogTitleColor;
    int dialogMessageColor;
    int dialogTitleSize;
    int dialogButtonTextColor;
    int dialogMessageSize;
    int dialogButtonTextSize;
    int dialogButtonHeight;
    int featureSpacing;
    int featureMarginLeft;
    int featureMarginTop;
    int featureMarginRight;
    int featureMarginBottom;
    int featureTitleSize;
    int featureTitleColor;
    int termsColor;
    int buttonBackgroundColor;
    int buttonTextColor;
    int buttonBorderColor;
    String primarySku;
    String secondarySku;
    String closeIcon;
    String headerFont;
    String titleFont;
    String textFont;
    String bulletIcon;
    String offerBanner;
    String dialogPositiveButtonBackground;
    String dialogNegativeButtonBackground;
    String featureTitle;
    String supportEmail;
    ImageView.ScaleType closeScaleType = ImageView.ScaleType.FIT_CENTER;
    int closeWidth = 24;
    int closeHeight = 24;
    int[] closePadding = new int[4];
    int[] dialogButtonPadding = new int[4];
    boolean showTerms;

    private RewardVideoBuilder(Activity activity, RewardVideo.Listener listener, BillingDataSource billing) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
    }

    public static RewardVideoBuilder with(Activity activity, RewardVideo.Listener listener, BillingDataSource billing) {
        return new RewardVideoBuilder(activity, listener, billing);
    }

    public RewardVideoBuilder setBackgroundColor(int value) {
        backgroundColor = value;
        return this;
    }

    public RewardVideoBuilder setTextColor(int value) {
        textColor = value;
        return this;
    }

    public RewardVideoBuilder setHeaderBackgroundColor(int value) {
        headerBackgroundColor = value;
        return this;
    }

    public RewardVideoBuilder setHeaderTextColor(int value) {
        headerTextColor = value;
        return this;
    }

    public RewardVideoBuilder setHeaderTextSize(int value) {
        headerTextSize = value;
        return this;
    }

    public RewardVideoBuilder setOfferTextColor(int value) {
        offerTextColor = value;
        return this;
    }

    public RewardVideoBuilder setBulletTextColor(int value) {
        bulletTextColor = value;
        return this;
    }

    public RewardVideoBuilder setOfferBackgroundColor(int value) {
        offerBackgroundColor = value;
        return this;
    }

    public RewardVideoBuilder setOfferBannerColor(int value) {
        offerBannerColor = value;
        return this;
    }

    public RewardVideoBuilder setPriceColor(int value) {
        priceColor = value;
        return this;
    }

    public RewardVideoBuilder setPeriodColor(int value) {
        periodColor = value;
        return this;
    }

    public RewardVideoBuilder setSubscribeTextColor(int value) {
        subscribeTextColor = value;
        return this;
    }

    public RewardVideoBuilder setDialogBackgroundColor(int value) {
        dialogBackgroundColor = value;
        return this;
    }

    public RewardVideoBuilder setDialogTitleColor(int value) {
        dialogTitleColor = value;
        return this;
    }

    public RewardVideoBuilder setDialogMessageColor(int value) {
        dialogMessageColor = value;
        return this;
    }

    public RewardVideoBuilder setDialogTitleSize(int value) {
        dialogTitleSize = value;
        return this;
    }

    public RewardVideoBuilder setDialogButtonTextColor(int value) {
        dialogButtonTextColor = value;
        return this;
    }

    public RewardVideoBuilder setDialogMessageSize(int value) {
        dialogMessageSize = value;
        return this;
    }

    public RewardVideoBuilder setDialogButtonTextSize(int value) {
        dialogButtonTextSize = value;
        return this;
    }

    public RewardVideoBuilder setDialogButtonHeight(int value) {
        dialogButtonHeight = value;
        return this;
    }

    public RewardVideoBuilder setFeatureSpacing(int value) {
        featureSpacing = value;
        return this;
    }

    public RewardVideoBuilder setFeatureMarginLeft(int value) {
        featureMarginLeft = value;
        return this;
    }

    public RewardVideoBuilder setFeatureMarginTop(int value) {
        featureMarginTop = value;
        return this;
    }

    public RewardVideoBuilder setFeatureMarginRight(int value) {
        featureMarginRight = value;
        return this;
    }

    public RewardVideoBuilder setFeatureMarginBottom(int value) {
        featureMarginBottom = value;
        return this;
    }

    public RewardVideoBuilder setFeatureTitleSize(int value) {
        featureTitleSize = value;
        return this;
    }

    public RewardVideoBuilder setFeatureTitleColor(int value) {
        featureTitleColor = value;
        return this;
    }

    public RewardVideoBuilder setTermsColor(int value) {
        termsColor = value;
        return this;
    }

    public RewardVideoBuilder setButtonBackgroundColor(int value) {
        buttonBackgroundColor = value;
        return this;
    }

    public RewardVideoBuilder setButtonTextColor(int value) {
        buttonTextColor = value;
        return this;
    }

    public RewardVideoBuilder setButtonBorderColor(int value) {
        buttonBorderColor = value;
        return this;
    }

    public RewardVideoBuilder setPrimarySku(String value) {
        primarySku = value;
        return this;
    }

    public RewardVideoBuilder setSecondarySku(String value) {
        secondarySku = value;
        return this;
    }

    public RewardVideoBuilder setCloseIcon(String value) {
        closeIcon = value;
        return this;
    }

    public RewardVideoBuilder setHeaderFont(String value) {
        headerFont = value;
        return this;
    }

    public RewardVideoBuilder setTitleFont(String value) {
        titleFont = value;
        return this;
    }

    public RewardVideoBuilder setTextFont(String value) {
        textFont = value;
        return this;
    }

    public RewardVideoBuilder setBulletIcon(String value) {
        bulletIcon = value;
        return this;
    }

    public RewardVideoBuilder setOfferBanner(String value) {
        offerBanner = value;
        return this;
    }

    public RewardVideoBuilder setDialogPositiveButtonBackground(String value) {
        dialogPositiveButtonBackground = value;
        return this;
    }

    public RewardVideoBuilder setDialogNegativeButtonBackground(String value) {
        dialogNegativeButtonBackground = value;
        return this;
    }

    public RewardVideoBuilder setFeatureTitle(String value) {
        featureTitle = value;
        return this;
    }

    public RewardVideoBuilder setSupportEmail(String value) {
        supportEmail = value;
        return this;
    }

    public RewardVideoBuilder setCloseScaleType(ImageView.ScaleType value) {
        closeScaleType = value;
        return this;
    }

    public RewardVideoBuilder setCloseSize(int width, int height) {
        closeWidth = width;
        closeHeight = height;
        return this;
    }

    public RewardVideoBuilder setClosePadding(int left, int top, int right, int bottom) {
        closePadding = new int[]{left, top, right, bottom};
        return this;
    }

    public RewardVideoBuilder setDialogButtonPadding(int left, int top, int right, int bottom) {
        dialogButtonPadding = new int[]{left, top, right, bottom};
        return this;
    }

    public RewardVideoBuilder setShowTerms(boolean value) {
        showTerms = value;
        return this;
    }

    public RewardVideo build() {
        return new RewardVideo(activity, listener, billing, this);
    }
}
