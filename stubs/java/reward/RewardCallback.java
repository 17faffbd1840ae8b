package reward;

/** STAND-IN (ad module): what a rewarded video reports back. */
public interface RewardCallback {
    void onAdDismissed();

    void onRewarded();

    void onError(String error);
}
