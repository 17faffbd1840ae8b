/*
 * Single callback carrying every field of a chosen background; which arguments matter depends on
 * the profile the picker passes.
 */
package app.templates;

import android.graphics.drawable.GradientDrawable;

/** The background picker fragments report the chosen background to their activity here. */
public interface MainCallbacks {
    void onResourceSelected(String resourceName, String profile, String hex,
                            GradientDrawable.Orientation orientation, int[] colorArr,
                            String gradientType, int progressRadius, String previewName);
}
