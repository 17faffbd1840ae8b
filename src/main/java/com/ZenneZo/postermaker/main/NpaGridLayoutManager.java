/*
 * A GridLayoutManager with the given span count that turns off predictive item animations.
 */
package com.ZenneZo.postermaker.main;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid without predictive item animations, which fail on lists whose items change under a
 * running animation.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returning false tells RecyclerView to skip the pre-layout pass that predictive animations
     * need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
