/*
 * Shows two swipeable pages, an AudioListFragment and a MusicPickerFragment, under a two-tab
 * MaterialTabHost, and keeps tabs and pages in step: a tab tap moves the pager, and a page change
 * moves the tab selection and recolours the current tab. The adapter creates both fragments once,
 * when it is built in onCreate, and returns them by position. A back press on the second page goes
 * first to the MusicPickerFragment, which may consume it, before the activity closes. Tab fonts
 * are applied through reflection on TabItem, and page scrolling goes through a scroller swapped in
 * through reflection on ViewPager.
 */
package com.ZenneZo.postermaker.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.ColorIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;

import app.templates.FontLoader;

import utils.AppInfo;

import it.neokree.materialtabs.MaterialTabHost;

import app.picker.AudioListFragment;
import app.picker.MusicPickerFragment;

import java.lang.reflect.Field;

import app.image.ExceptionLogger;
import app.image.FixedDurationScroller;
import app.image.StackPageTransformer;

import tabs.TabItem;
import tabs.TabListener;

public class AudioListActivity extends AppCompatActivity implements TabListener, OnClickListener {

    private ViewPager viewPager;
    /**
     * Kept so onBackPressed and the page listener can fetch the fragment at a position through
     * instantiateItem.
     */
    private AudioPagerAdapter pagerAdapter;
    /**
     * Loaded once in onCreate and used both for the styled tab titles and for the tab TextViews.
     */
    Typeface typeface;
    MaterialTabHost tabHost;

    @Override
    public void onTabSelected(TabItem tabItem) {
        try {

            // The selected tab takes the highlight colour, also when it is tapped again. The
            // unselect callback sets the text back to white.
            tabItem.setTextColor(ContextCompat.getColor(AudioListActivity.this,
                    ColorIds.selectedTabColor));

            if (viewPager != null) {
                viewPager.setCurrentItem(tabItem.getPosition(), true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
    }

    /**
     * Replaces the ViewPager's private mScroller field with a FixedDurationScroller built from the
     * pager's context, so page scrolling goes through that scroller. It needs viewPager to be
     * found first, which is why onCreate calls it last. If the field is missing or cannot be set,
     * the error is logged and the pager keeps its own scroller.
     */
    private void replaceViewPagerScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller =
                    new FixedDurationScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            Log.e("texting", "error of change scroller ", e);
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
    }

    @Override
    public void onTabUnselected(TabItem tabItem) {
        // White marks a tab that is not selected; onTabSelected and onTabReselected put the
        // highlight colour back.
        tabItem.setTextColor(Color.WHITE);
    }

    @Override
    public void onTabReselected(TabItem tabItem) {
        tabItem.setTextColor(ContextCompat.getColor(AudioListActivity.this, ColorIds.selectedTabColor));
    }

    @Override
    public void onBackPressed() {
        int currentTab = viewPager.getCurrentItem();

        // Page 1 handles back first. When navigateBackToFolders returns false there is nothing
        // left to step back through, so the activity handles back itself. The cast only holds
        // while the adapter returns a MusicPickerFragment for index 1. instantiateItem gives the
        // page's fragment on screen, also one restored after the activity was recreated.
        if (currentTab == 1) {
            MusicPickerFragment fragment =
                    (MusicPickerFragment) pagerAdapter.instantiateItem(viewPager, currentTab);
            if (!fragment.navigateBackToFolders()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a click on the view with the back button id through onBackPressed, so it takes the
     * same path as the system back key, including the step back on page 1; clicks on other views
     * are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == IdResources.backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.audioLayout);

        viewPager = findViewById(IdResources.audioViewPager);
        tabHost = this.findViewById(IdResources.tabHost);
        // Built before setAdapter, so both fragments exist when the pager first asks for pages.
        pagerAdapter = new AudioPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        typeface = FontLoader.getSimpleTypeface(this);

        TabItem tab1 = new TabItem(this, false);
        TabItem tab2 = new TabItem(this, false);

        tabHost.addTab(tab1.setText(AppInfo.getStyledString(this, typeface, StringResources.foldersTabTitle)).setTabListener(this));
        tabHost.addTab(tab2.setText(AppInfo.getStyledString(this, typeface, StringResources.songsTabTitle)).setTabListener(this));

        // Sets the typeface on the TextView held in TabItem's private field named f for each tab.
        // If the field is missing or holds another type, the error is logged and the tabs keep
        // only the styling from their titles.
        try {
            Field field = TabItem.class.getDeclaredField("f");
            field.setAccessible(true);

            TextView textView = (TextView) field.get(tab1);
            textView.setTypeface(typeface);

            textView = (TextView) field.get(tab2);
            textView.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab, and that tab then takes the highlight colour.
                tabHost.setSelectedNavigationItem(position);
                tabHost.getCurrentTab().setTextColor(ContextCompat.getColor(AudioListActivity.this,
                        ColorIds.selectedTabColor));

                if (viewPager != null) {
                    viewPager.setCurrentItem(position, true);

                    // Page 1 is told it is visible each time it is selected; the instanceof check
                    // stops a different fragment at that position from causing a cast failure.
                    if (position == 1) {
                        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, position);

                        if (fragment instanceof MusicPickerFragment) {
                            MusicPickerFragment musicPickerFragment = (MusicPickerFragment) fragment;
                            musicPickerFragment.onUserVisible(true);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setPageTransformer(true, new StackPageTransformer());
        replaceViewPagerScroller();
    }

    /**
     * Holds one instance of each page fragment, made in the constructor, and returns it for
     * positions 0 and 1.
     */
    private class AudioPagerAdapter extends FragmentStatePagerAdapter {

        AudioListFragment firstFragment;
        MusicPickerFragment secondFragment;

        public AudioPagerAdapter(FragmentManager fm) {
            super(fm);
            firstFragment = AudioListFragment.newInstance("aaa", "bbbb");
            secondFragment = MusicPickerFragment.newInstance("aaa", "bbbb");
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return firstFragment;
            } else if (position == 1) {
                return secondFragment;
            }

            // Only reached for positions other than 0 and 1, which the pager does not request
            // while getCount is 2.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
