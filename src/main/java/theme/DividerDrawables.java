/*
 * Keeps the list divider's drawable resource id in one static field that callers read.
 */
package theme;

import com.ZenneZo.postermaker.R;

/** Drawables for list dividers. */
public final class DividerDrawables {
    public static int DEFAULT = R.drawable.list_divider;

    private DividerDrawables() {
    }
}
