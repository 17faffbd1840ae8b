// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package ads;

import android.view.View;
import android.view.ViewGroup;

/** STAND-IN (ad service): controls one banner slot. No ad ever loads, so the slot stays empty. */
public class AdController {
    private final ViewGroup container;

    AdController(ViewGroup container) {
        this.container = container;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        disable();
    }

    /** Removes the banner slot, e.g. once premium is bought. */
    public void disable() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
