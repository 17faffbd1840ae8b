/*
 * Shows two swipeable pages of MediaGridFragment under a two-tab MaterialTabHost that is kept in
 * step with the pager: position 0, built with newInstance(false), sits under the images title, and
 * position 1, built with newInstance(true), under the videos title. The intent's "forVideos" flag
 * picks the starting page. When the application is a MainApplication, a banner is loaded into the
 * ad container and follows the lifecycle: paused in onPause, resumed in onResume and destroyed in
 * onDestroy. It is dropped once isPremiumUnlocked returns true. Activity results go on to
 * ActivityResultHelper, and tab fonts and the page scroller are set through reflection.
 */
package com.ZenneZo.postermaker.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import ads.AdController;

import utils.ActivityResultHelper;
import utils.AppInfo;

import app.templates.FontLoader;

import app.picker.MediaGridFragment;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;

import app.image.ExceptionLogger;
import app.image.FixedDurationScroller;
import app.image.StackPageTransformer;

import tabs.TabItem;
import tabs.TabListener;

public class GalleryActivity extends AppCompatActivity implements TabListener, OnClickListener {

    MaterialTabHost tabHost;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Typeface typeface;
    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    /**
     * Stays null when the application object is of another type, which turns off all banner
     * handling below.
     */
    private MainApplication mainApplication = null;
    /**
     * Null when no banner was loaded or after the premium check dropped it; every lifecycle method
     * checks for null first.
     */
    private AdController adBanner;

    /**
     * Swaps the ViewPager's private mScroller for a FixedDurationScroller; on failure the error is
     * logged and the pager keeps its own scroller.
     */
    private void replaceViewPagerScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            Log.e("texting", "error of change scroller ", e);
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
    }

    @Override
    public void onTabSelected(TabItem tabItem) {
        try {
            tabItem.setTextColor(ContextCompat.getColor(GalleryActivity.this, ColorIds.selectedTabColor));

            if (viewPager != null) {
                viewPager.setCurrentItem(tabItem.getPosition(), true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
    }

    /**
     * Every result that reaches this activity is handed to ActivityResultHelper with a new logger;
     * the request code is not checked here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        ActivityResultHelper.handleActivityResult(requestCode, resultCode, result, new ExceptionLogger());
    }

    @Override
    public void onTabUnselected(TabItem tabItem) {
        tabItem.setTextColor(Color.WHITE);
    }

    @Override
    public void onTabReselected(TabItem tabItem) {
        tabItem.setTextColor(ContextCompat.getColor(GalleryActivity.this, ColorIds.selectedTabColor));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registered on the back button in onCreate, so that button closes the activity the same way
     * as the system back key.
     */
    public void onClick(View view) {
        if (view.getId() == IdResources.backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.galleryLayout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        if (getApplication() instanceof MainApplication) {
            mainApplication = (MainApplication) getApplication();
        }

        preferencesEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();

        tabHost = this.findViewById(IdResources.tabHost);
        viewPager = findViewById(IdResources.galleryViewPager);
        findViewById(IdResources.backButton).setOnClickListener(this);
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        pagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(pagerAdapter);

        typeface = FontLoader.getSimpleTypeface(this);

        TabItem tab1 = new TabItem(this, false);
        TabItem tab2 = new TabItem(this, false);

        tabHost.addTab(tab1.setText(AppInfo.getStyledString(this, typeface, StringResources.imagesTabTitle)).setTabListener(this));
        tabHost.addTab(tab2.setText(AppInfo.getStyledString(this, typeface, StringResources.videosTabTitle)).setTabListener(this));

        // Gives each tab's TextView, read from TabItem's private field f, the same typeface;
        // errors are logged and leave the tabs styled only by their titles.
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
                // Keeps the tab selection in step with swipes and gives the current tab the
                // highlight colour.
                tabHost.setSelectedNavigationItem(position);
                tabHost.getCurrentTab().setTextColor(ContextCompat.getColor(GalleryActivity.this, ColorIds.selectedTabColor));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setPageTransformer(true, new StackPageTransformer());
        replaceViewPagerScroller();

        // The videos page is shown only when the intent asks for it
        if (getIntent().getBooleanExtra("forVideos", false)) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        if (mainApplication != null) {
            adBanner = mainApplication.adManager.loadBanner(findViewById(IdResources.adContainer));
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        if (adBanner != null) {
            adBanner.destroy();
        }
    }

    protected void onPause() {
        super.onPause();

        if (adBanner != null) {
            adBanner.pause();
        }
    }

    protected void onResume() {
        super.onResume();

        // When isPremiumUnlocked returns true the banner is disabled and dropped; since loading
        // happens only in onCreate, it stays gone for the rest of this activity's life.
        if (mainApplication != null && mainApplication.isPremiumUnlocked()) {
            if (adBanner != null) {
                adBanner.disable();
                adBanner = null;
            }

        } else {
            if (adBanner != null) {
                adBanner.resume();
            }
        }
    }

    /**
     * Makes a new MediaGridFragment each time the pager asks for a page. The state adapter asks
     * only for pages it has no fragment for, so restored pages are not rebuilt here.
     */
    private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return MediaGridFragment.newInstance(false);
            } else if (position == 1) {
                return MediaGridFragment.newInstance(true);
            }

            // Reached only for positions other than 0 and 1, which the pager does not request
            // while getCount is 2.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
