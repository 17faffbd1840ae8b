// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package tabs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * STAND-IN for a tab of a tab-strip library that is not served: a label over an indicator line.
 * The selected tab shows its indicator and full-strength text; the others hide the indicator and
 * dim their text. The label is the field {@code f}, which callers reach by reflection.
 */
public class TabItem {
    private final FrameLayout view;
    private final TextView f;
    private final View indicator;
    private TabListener listener;
    private int position;
    private boolean active;

    /** hasIcon: the library's icon tabs; the app uses text tabs only. */
    public TabItem(Context context, boolean hasIcon) {
        view = new FrameLayout(context);
        view.setClickable(true);
        f = new TextView(context);
        f.setGravity(Gravity.CENTER);
        f.setSingleLine(true);
        f.setTextColor(Color.WHITE);
        view.addView(f, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        indicator = new View(context);
        indicator.setBackgroundColor(Color.WHITE);
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));
        view.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        setActive(false);
    }

    public TabItem setText(CharSequence text) {
        f.setText(text);
        return this;
    }

    public TabItem setTabListener(TabListener listener) {
        this.listener = listener;
        return this;
    }

    public TabListener getTabListener() {
        return listener;
    }

    public void setTextColor(int color) {
        f.setTextColor(color);
    }

    public void setIndicatorColor(int color) {
        indicator.setBackgroundColor(color);
    }

    public int getPosition() {
        return position;
    }

    /** Set by the host when the tab is added. */
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isActive() {
        return active;
    }

    /** Set by the host: shows or hides the selection. */
    public void setActive(boolean active) {
        this.active = active;
        indicator.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        f.setAlpha(active ? 1f : 0.6f);
    }

    /** The tab's view, placed in the strip by the host. */
    public View getView() {
        return view;
    }
}
