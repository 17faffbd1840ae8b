// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tabs.TabItem;
import tabs.TabListener;

/**
 * STAND-IN for the strip of a tab library that is not served: tabs side by side, one of them
 * selected. Tapping another tab selects it and tells its listener (onTabUnselected for the old one,
 * onTabSelected for the new one); tapping the selected tab reports onTabReselected. The first tab
 * added starts selected. setSelectedNavigationItem only moves the selection (the app calls it to
 * follow its pager) and tells no listener.
 */
public class MaterialTabHost extends LinearLayout {
    private final List<TabItem> tabs = new ArrayList<>();
    private int current = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(final TabItem tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tab.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(tab);
            }
        });
        if (current < 0) {
            setSelectedNavigationItem(0);
        }
    }

    /** The tabs share the strip's width in proportion to their labels' widths, so that labels that fit together read whole. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (TabItem tab : tabs) {
            tab.getView().measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            ((LayoutParams) tab.getView().getLayoutParams()).weight = tab.getView().getMeasuredWidth() + 1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void onTabClicked(TabItem tab) {
        TabListener listener = tab.getTabListener();
        if (tab.getPosition() == current) {
            if (listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        TabItem old = getCurrentTab();
        setSelectedNavigationItem(tab.getPosition());
        if (old != null && old.getTabListener() != null) {
            old.getTabListener().onTabUnselected(old);
        }
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        current = position;
        for (TabItem tab : tabs) {
            tab.setActive(tab.getPosition() == position);
        }
    }

    /** The selected tab, or null while there is no tab. */
    public TabItem getCurrentTab() {
        return current < 0 ? null : tabs.get(current);
    }
}
