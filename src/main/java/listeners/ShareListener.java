/*
 * Callback that moves on to the share screen after any interstitial.
 */
package listeners;

/** Told when an interstitial before sharing is over (or there was none) and sharing goes on. */
public interface ShareListener {
    void openShareScreen();
}
