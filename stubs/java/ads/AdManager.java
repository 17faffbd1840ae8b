// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.report.ErrorReporter;
import listeners.ShareListener;
import reward.RewardCallback;

/**
 * STAND-IN for the ad service, which is not rebuilt here: no ad is ever available. Banner and
 * native slots stay empty, a flow that waits on an interstitial continues at once, and a rewarded
 * video reports that none is available.
 */
public class AdManager {
    private boolean premium;

    private AdManager(boolean premium) {
        this.premium = premium;
    }

    public static Builder with(Context context, boolean premium, String packageName) {
        return new Builder(premium);
    }

    /** Builds the manager; the ids would name the ad units of the real service. */
    public static class Builder {
        private final boolean premium;

        Builder(boolean premium) {
            this.premium = premium;
        }

        public Builder setAppId(String id) {
            return this;
        }

        public Builder setBannerId(String id) {
            return this;
        }

        public Builder setInterstitialId(String id) {
            return this;
        }

        public Builder setRewardedId(String id) {
            return this;
        }

        public Builder setExceptionLogger(ErrorReporter logger) {
            return this;
        }

        public AdManager build() {
            return new AdManager(premium);
        }
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }


    public void loadAds(Activity activity) {
    }

    public boolean isAdAvailable() {
        return false;
    }

    /** Binds a banner slot; with no ad to show it stays empty. */
    public AdController loadBanner(ViewGroup container) {
        AdController controller = new AdController(container);
        if (premium) {
            controller.disable();
        }
        return controller;
    }

    /** Styles a native ad in the container; with none to show the container is hidden. */
    public void applyStyling(Activity activity, ViewGroup container, Styling.StyleOptions options) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /** Shows an interstitial; with none available nothing shows. */
    public void showAd(Activity activity) {
    }

    /** Shows an interstitial before sharing; with none available sharing goes on at once. */
    public void showAd(Activity activity, ShareListener listener) {
        listener.openShareScreen();
    }

    /** Shows a rewarded video; none is available, so no reward is granted. */
    public void showRewardedVideo(Activity activity, boolean showLoading, RewardCallback callback) {
        callback.onError("No rewarded video is available");
    }
}
