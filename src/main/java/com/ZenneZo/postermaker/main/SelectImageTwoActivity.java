/*
 * Lets the user pick a poster background from five pager pages (background, texture, photo,
 * gradient, custom colour) along with an aspect ratio, and hands the choice back to the calling
 * activity as a result bundle. onCreate builds the tabs and pager. It reads any earlier selection
 * from the launching intent to preset fields and jump to the matching page, then parses the ratio
 * into the label. Ratio picks come back through onRatioSelected or onCustomSizeSelected, which
 * update the shared ratio field and the gradient page. A resource pick ends in onResourceSelected;
 * a photo goes through CropActivity with request code 4 and returns in onActivityResult. Both
 * paths end in finishWithResult.
 */
package com.ZenneZo.postermaker.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import tabs.TabItem;
import tabs.TabListener;

import app.res.ArrayResources;
import app.res.ColorIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;

import templates.CustomColorFragment;
import app.templates.FontLoader;
import templates.GradientFragment;
import app.templates.MainCallbacks;
import templates.ImageFragment;

import app.picker.CategoryFragment;
import picker.CategoryListener;

import app.image.CropSettings;
import app.image.ExceptionLogger;
import app.image.FixedDurationScroller;
import app.image.StackPageTransformer;

import ads.AdController;

import utils.AppInfo;
import app.image.BitmapUtils;
import utils.ExifUtils;

import gallery.ImagePickListener;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;

/**
 * The listener interfaces implemented here let the tab host, the pager pages and the ratio panel
 * call straight back into this activity, so the selection state lives in the fields below.
 */
public class SelectImageTwoActivity extends AppCompatActivity implements TabListener, View.OnClickListener, MainCallbacks, CategoryListener, ImagePickListener {
    private MainApplication app;
    /**
     * Colour sent back under "color"; set only by onResourceSelected.
     */
    String colorHex = "";
    /**
     * Preset colour from the intent's "hex" extra when the profile is "Color"; handed to the
     * custom colour page in getItem.
     */
    String customHexColor = "";
    /**
     * Preset from the intent's "backgroundName" extra; passed to page 0 under the key
     * "backgrndName".
     */
    String backgroundName = "";
    /**
     * Gradient colours from onResourceSelected; this is what the result returns as "colorArr".
     */
    int colorArray[] = null;
    /**
     * Gradient colours read from the intent; used only to preset the gradient page's arguments.
     */
    int[] gradientColors = null;
    /**
     * Read from the intent and overwritten by onResourceSelected; used both for the gradient page
     * arguments and for the result.
     */
    String gradientType = "";

    /**
     * Stays null until onResourceSelected runs, so the photo path returns a null resourceName.
     */
    String resourceName;
    String profile;

    /**
     * Either "x:y" or, for a custom size, "x:y:width:height" with x:y reduced, e.g.
     * "9:16:1080:1920". The panel callbacks, the crop request, the gradient page and the result
     * all read this one field.
     */
    String ratio = "1:1";
    /**
     * Corner radius sent to the gradient page and the result under "prog_radious"; taken from the
     * intent or from onResourceSelected.
     */
    int radius = 0;


    MaterialTabHost tabHost;

    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;

    private Typeface tabTypeface, titleTypeface;
    private Animation fadeInAnimation, fadeOutAnimation;
    private TextView ratioLabel;
    RelativeLayout panelLayout, overlayLayout;
    ImageView optionIcon1, optionIcon2, optionIcon3, optionIcon4, optionIcon5;
    float screenWidth, screenHeight;
    SharedPreferences prefs;
    SharedPreferences defaultPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Each page field is filled when the pager asks getItem for that position. It stays null until
     * then, and releaseMemory clears it again.
     */
    BackgroundFragment backgroundFragment = null;
    TextureFragment textureFragment = null;
    ImageFragment photoFragment = null;
    CustomColorFragment customColorFragment = null;
    GradientFragment gradientFragment = null;

    /**
     * Set by onResourceSelected and returned under "orintation"; gradientOrientation below instead
     * holds the intent's value for the gradient page.
     */
    private GradientDrawable.Orientation orientation;
    GradientDrawable.Orientation gradientOrientation;
    /**
     * Built in onImageSelected, then replaced by the cropped result in onActivityResult before it
     * is returned under "imageResult".
     */
    private CropSettings selectedImage;

    CategoryFragment categoryFragment = null;
    /**
     * Guards onBackPressed; false only while the panel was forced open because no ratio came in.
     */
    private boolean ratioSelected = true;
    private boolean isBusy = false;
    /**
     * Banner controller. It stays null when the application is not MainApplication, and is cleared
     * in onResume once premium is unlocked, so each use checks for null.
     */
    private AdController adHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flags are set before setContentView so the layout is first measured without
        // the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.selectImageActivity);
        getSupportActionBar().hide();
        // When the application is some other class, app stays null and the banner and premium
        // checks are skipped.
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        tabTypeface = FontLoader.getSimpleTypeface(this);
        titleTypeface = FontLoader.getTitleTypeface(this);
        tabHost = findViewById(IdResources.tabHost);
        viewPager = findViewById(IdResources.viewPager);

        // The five tabs are added in the same order as pager positions 0 to 4, because
        // onTabSelected uses the tab position as the page index.
        TabItem bgTab = new TabItem(this, false);
        TabItem textureTab = new TabItem(this, false);
        TabItem photoTab = new TabItem(this, false);
        TabItem gradientTab = new TabItem(this, false);
        TabItem customColorTab = new TabItem(this, false);

        tabHost.addTab(bgTab.setText(AppInfo.getStyledString(this, tabTypeface, StringResources.backgroundTab)).setTabListener(this));
        tabHost.addTab(textureTab.setText(AppInfo.getStyledString(this, tabTypeface, StringResources.textureTab)).setTabListener(this));
        tabHost.addTab(photoTab.setText(AppInfo.getStyledString(this, tabTypeface, StringResources.photoTab)).setTabListener(this));
        tabHost.addTab(gradientTab.setText(AppInfo.getStyledString(this, tabTypeface, StringResources.gradientTab)).setTabListener(this));
        tabHost.addTab(customColorTab.setText(AppInfo.getStyledString(this, tabTypeface, StringResources.colorTab)).setTabListener(this));

        // The tab's text view is not exposed, so it is made bold via reflection.
        try {
            Field f = TabItem.class.getDeclaredField("f");
            f.setAccessible(true);
            ((TextView) f.get(bgTab)).setTypeface(tabTypeface, Typeface.BOLD);
            ((TextView) f.get(textureTab)).setTypeface(tabTypeface, Typeface.BOLD);
            ((TextView) f.get(photoTab)).setTypeface(tabTypeface, Typeface.BOLD);
            ((TextView) f.get(gradientTab)).setTypeface(tabTypeface, Typeface.BOLD);
            ((TextView) f.get(customColorTab)).setTypeface(tabTypeface, Typeface.BOLD);
        } catch (Exception e) {
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }

        // The pager gets its adapter here, before the intent is read below, so the setCurrentItem
        // calls there act on a pager that already has pages.
        setupPager();
        defaultPrefs = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext());
        defaultPrefs = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext());
        // Fade animations used every time the ratio panel is shown or hidden.
        fadeInAnimation = FontLoader
                .getShowAnimation(this);
        fadeOutAnimation = FontLoader
                .getHideAnimation(this);
        ratioLabel = findViewById(IdResources.ratioLabel);
        panelLayout = findViewById(IdResources.ratioPanel);
        overlayLayout = findViewById(IdResources.overlayLayout);

        optionIcon1 = findViewById(IdResources.optionIcon1);
        optionIcon2 = findViewById(IdResources.optionIcon2);
        optionIcon3 = findViewById(IdResources.optionIcon3);
        optionIcon4 = findViewById(IdResources.optionIcon4);
        optionIcon5 = findViewById(IdResources.optionIcon5);
        optionIcon1.setOnClickListener(this);
        optionIcon2.setOnClickListener(this);
        optionIcon3.setOnClickListener(this);
        optionIcon4.setOnClickListener(this);
        optionIcon5.setOnClickListener(this);
        ratioLabel.setOnClickListener(this);
        findViewById(IdResources.backButton).setOnClickListener(this);
        // The category fragment goes into the ratio panel through the platform fragment manager,
        // separate from the support manager that serves the pager pages.
        categoryFragment = new CategoryFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(IdResources.ratioPanel, categoryFragment, "fragment");
        transaction.commit();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        ((TextView) findViewById(IdResources.titleText)).setTypeface(titleTypeface);
        findViewById(IdResources.actionButton).setVisibility(View.GONE);
        // Both the preferences and the editor come from the same private "MY_PREFS_NAME" file.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();

        // Only a relaunch with loadUserFrame set restores a selection. The caller must then supply
        // "profile" and "ratio", since profile is compared with equals and ratio is trimmed below.
        // "Temp_Path" opens the photo page (2), "Color" the colour page (4), "Gradient" the
        // gradient page (3), "no" keeps only the ratio, and any other profile opens page 0.
        if (getIntent().getBooleanExtra("loadUserFrame", false)) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("profile").equals("Temp_Path")) {
                if (extras.getString("profile").equals("Temp_Path")) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(2, true);
                    }
                    ratio = extras.getString("ratio");
                } else ratio = extras.getString("ratio");
            } else {
                ratio = extras.getString("ratio");
                if (!extras.getString("profile").equals("no")) {
                    if (extras.getString("profile").equals("Color")) {
                        customHexColor = extras.getString("hex");
                        if (viewPager != null) {
                            viewPager.setCurrentItem(4, true);
                        }
                    } else {
                        if (extras.getString("profile").equals("Gradient")) {
                            ratio = extras.getString("ratio");
                            gradientColors = extras.getIntArray("colorArr");
                            gradientType = extras.getString("typeGradient");
                            // Orientation arrives as a serializable extra under the key
                            // "orintation", spelt as in finishWithResult and getItem.
                            gradientOrientation = (GradientDrawable.Orientation) extras
                                    .get("orintation");
                            radius = extras.getInt("prog_radious");
                            if (viewPager != null) {
                                viewPager.setCurrentItem(3, true);
                            }
                        } else {
                            backgroundName = extras.getString("backgroundName");
                            if (viewPager != null) {
                                viewPager.setCurrentItem(0, true);
                            }
                        }
                    }
                }
            }
        }
        // Surrounding spaces are removed so a blank ratio counts as empty in the check below.
        ratio = ratio.trim();
        // With no ratio the panel opens at once. ratioSelected is false so that back cannot dismiss
        // it before a ratio is chosen; the ratio callbacks set it true again.
        if ("".equals(ratio)) {
            ratio = "1:1";
            ratioLabel.setText(getResources().getString(StringResources.aspectRatio) + ": (1:1)");
            panelLayout.startAnimation(fadeInAnimation);
            panelLayout.setVisibility(View.VISIBLE);
            ratioSelected = false;
        }
        // Four parts mean the custom form: "9:16:1080:1920" shows "1080 x 1920". Otherwise "4:5"
        // shows "(4:5)". A non-numeric part is logged, and the label keeps its earlier text.
        String[] ratioParts = ratio.split(":");
        try {
            if (ratioParts.length > 2) {
                int width = Integer.parseInt(ratioParts[2]);
                int height = Integer.parseInt(ratioParts[3]);
                ratioLabel.setText(getResources().getString(StringResources.customSize) + ": " + width + " x " + height);
            } else {
                int x = Integer.parseInt(ratioParts[0]);
                int y = Integer.parseInt(ratioParts[1]);
                ratioLabel.setText(getResources().getString(StringResources.aspectRatio) + ": (" + x + ":" + y + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
        // Consume touches so they do not reach the views under the panel.
        panelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The banner is loaded into the ad container only when the application object is
        // available.
        if (app != null) {
            adHelper = app.adManager.loadBanner(findViewById(IdResources.adContainer));
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the view references are dropped.
        super.onDestroy();
        if (adHelper != null) adHelper.destroy();
        tabHost = null;
        viewPager = null;
        tabTypeface = null;
        titleTypeface = null;
        pagerAdapter = null;
        fadeInAnimation = null;
        fadeOutAnimation = null;
        releaseMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) adHelper.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After a premium unlock the banner is disabled and dropped, so later pause and destroy
        // calls skip it; otherwise it resumes.
        if (app != null && app.isPremiumUnlocked()) {
            if (adHelper != null) {
                adHelper.disable();
                adHelper = null;
            }
        } else if (adHelper != null) {
            adHelper.resume();
        }
    }

    /**
     * Drops this activity's references to the pages, tab host, pager and category fragment, then
     * asks the runtime to finalize and collect. The collection calls are requests only. Any
     * failure is logged and not rethrown.
     */
    public void releaseMemory() {
        try {
            backgroundFragment = null;
            textureFragment = null;
            photoFragment = null;
            customColorFragment = null;
            gradientFragment = null;
            tabHost = null;
            viewPager = null;
            categoryFragment = null;
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
    }

    /**
     * Packs every piece of selection state into a RESULT_OK intent and finishes. Fields not set on
     * the chosen path go out as their defaults, such as an empty colour or a null image.
     */
    private void finishWithResult(String selectedRatio, String profile) {
        Bundle conData = new Bundle();
        conData.putString("ratio", selectedRatio);
        conData.putString("resourceName", resourceName);
        conData.putString("profile", profile);
        conData.putString("color", colorHex);
        conData.putString("typeGradient", gradientType);
        // The result carries colorArray and orientation from onResourceSelected, not the
        // gradientColors and gradientOrientation read from the intent.
        conData.putIntArray("colorArr", colorArray);
        conData.putSerializable("orintation", orientation);
        conData.putInt("prog_radious", radius);
        conData.putParcelable("imageResult", selectedImage);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Swaps the ViewPager's private scroller to change the page scroll speed.
    private void replaceScroller() {
        // If the field cannot be reached, the error is logged and the pager keeps its default
        // scroller.
        try {
            final Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            final FixedDurationScroller customScroller = new FixedDurationScroller(viewPager.getContext());
            scroller.set(viewPager, customScroller);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
            Log.e("texting", "error of change scroller ", e);
        }
    }

    /**
     * Euclid's algorithm: gcd(1080, 1920) goes through (1920,1080), (1080,840), (840,240),
     * (240,120) and (120,0), giving 120.
     */
    private int gcd(int p, int q) {
        if (q == 0) return p;
        else return gcd(q, p % q);
    }

    /**
     * Cancelable dialog whose single button only dismisses it; shown for a null image or a failure
     * while reading the crop result.
     */
    private void showErrorDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResources.dialogLayout);
        ((TextView) dialog.findViewById(IdResources.dialogTitle)).setText(getResources().getString(StringResources.errorTitle));
        ((TextView) dialog.findViewById(IdResources.dialogMessage)).setText(getResources().getString(StringResources.errorMessage));
        Button dialogButton = dialog.findViewById(IdResources.dialogButton);
        dialogButton.setTypeface(tabTypeface);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The page listener keeps the tab highlight in step when the user swipes, and closes the ratio
     * panel if it is open.
     */
    private void setupPager() {
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
                tabHost.getCurrentTab().setTextColor(ContextCompat.getColor(SelectImageTwoActivity.this, ColorIds.selectedTab));
                if (panelLayout.getVisibility() == View.VISIBLE) {
                    panelLayout.startAnimation(fadeOutAnimation);
                    panelLayout.setVisibility(View.GONE);
                }
            }
        });
        // The true flag asks the pager to draw pages in reverse order, which the stacking
        // transform relies on.
        viewPager.setPageTransformer(true, new StackPageTransformer());
        replaceScroller();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BitmapUtils.handleCameraResult(this, requestCode, resultCode, this, new ExceptionLogger());
        BitmapUtils.handleGalleryResult(this, requestCode, resultCode, data, this, new ExceptionLogger());
        // Request code 4 must match the one used in onImageSelected. The two BitmapUtils handlers
        // above run for every result before this check.
        if (resultCode == RESULT_OK && requestCode == 4) {
            // An OK result with no data shows the crop-failed dialog; a cancelled crop is ignored.
            if (data != null) {
                try {
                    if (data.getExtras() != null) {
                        // The crop result replaces the earlier settings. If it is missing, nothing
                        // happens and the activity stays open.
                        selectedImage = data.getExtras().getParcelable("imageResult");
                        if (selectedImage != null) {
                            finishWithResult(ratio, "Temp_Path");
                        }
                    }
                } catch (Exception e) {
                    new ExceptionLogger().logException(e, "Exception");
                    e.printStackTrace();
                    showErrorDialog();
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
                        .setMessage(AppInfo.getStyledString(this, Typeface.DEFAULT, StringResources.cropFailed))
                        .setPositiveButton((AppInfo.getStyledString(this, Typeface.DEFAULT, StringResources.ok)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create();
                alertDialog.getWindow().getAttributes().windowAnimations = ArrayResources.dialogAnimation;
                alertDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The panel closes on back only after a ratio has been picked. While ratioSelected is
        // false, back leaves the activity.
        if (panelLayout.getVisibility() == View.VISIBLE && ratioSelected) {
            panelLayout.startAnimation(fadeOutAnimation);
            panelLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The back button goes through onBackPressed so the same panel rule applies.
        int id = view.getId();
        if (id == IdResources.ratioLabel) {
            panelLayout.startAnimation(fadeInAnimation);
            panelLayout.setVisibility(View.VISIBLE);
        } else if (id == IdResources.backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onTabReselected(TabItem tab) {
        // Reselecting reapplies the highlight colour; onTabUnselected resets to white.
        tab.setTextColor(ContextCompat.getColor(this, ColorIds.selectedTab));
    }

    @Override
    public void onTabUnselected(TabItem tab) {
        tab.setTextColor(Color.WHITE);
    }

    /**
     * The tab position is the page index because tabs and pages were added in the same order.
     * Errors are logged, not thrown.
     */
    @Override
    public void onTabSelected(TabItem tab) {
        try {
            tab.setTextColor(ContextCompat.getColor(this, ColorIds.selectedTab));
            if (viewPager != null) viewPager.setCurrentItem(tab.getPosition(), true);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Unexpected Exception");
        }
    }

    @Override
    public void onImageSelected(Uri imageUri) {
        if (imageUri != null) {
            selectedImage = new CropSettings();
            selectedImage.setImageUri(imageUri);
            int rotation = ExifUtils.getExifRotation(this, imageUri, new ExceptionLogger());
            selectedImage.setRotation(rotation);
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("value", "image");
            intent.putExtra("ratio", ratio);
            intent.putExtra("imageResult", selectedImage);
            startActivityForResult(intent, 4);
        } else {
            showErrorDialog();
        }
    }

    @Override
    public void onCustomSizeSelected(String ratio) {
        String[] sizeParts = ratio.split(":");
        int width = Integer.parseInt(sizeParts[0]);
        int height = Integer.parseInt(sizeParts[1]);
        int div = gcd(width, height);
        // Only the local parameter is reassigned here; the field is set on the next line.
        ratio = (width / div) + ":" + (height / div);
        this.ratio = ratio + ":" + width + ":" + height;
        ratioLabel.setText(getResources().getString(StringResources.customSize) + ": " + width + " x " + height);
        panelLayout.startAnimation(fadeOutAnimation);
        panelLayout.setVisibility(View.GONE);
        // The gradient page is updated only if the pager has already created it.
        if (gradientFragment != null)
            gradientFragment.setRatio(this.ratio);
        ratioSelected = true;
    }

    @Override
    public void onRatioSelected(String ratio) {
        this.ratio = ratio;
        ratioLabel.setText(getResources().getString(StringResources.aspectRatio) + ": (" + ratio + ")");
        panelLayout.startAnimation(fadeOutAnimation);
        panelLayout.setVisibility(View.GONE);
        if (gradientFragment != null)
            gradientFragment.setRatio(this.ratio);
        ratioSelected = true;
    }

    @Override
    public void refreshLists() {
        backgroundFragment.refreshGrid();
        textureFragment.refreshGrid();
    }

    @Override
    public void onResourceSelected(String resourceName, String profile, String colorHex,
                  GradientDrawable.Orientation orientation, int[] colorArr,
                  String gradientType, int progressRadius, String previewName) {
        this.resourceName = resourceName;
        this.profile = profile;
        this.colorHex = colorHex;
        this.colorArray = colorArr;
        this.orientation = orientation;
        this.gradientType = gradientType;
        this.radius = progressRadius;
        finishWithResult(ratio, profile);
    }

    /**
     * The pager has five fixed pages. Each getItem call creates a new fragment and also stores it
     * in the matching activity field, so the other methods can reach it.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        public ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                backgroundFragment = new BackgroundFragment();
                // Arguments are taken from the activity fields as they are when the page is
                // created.
                Bundle conData = new Bundle();
                conData.putString("backgrndName", backgroundName);
                backgroundFragment.setArguments(conData);
                return backgroundFragment;
            }
            if (position == 1) {
                textureFragment = new TextureFragment();
                return textureFragment;
            }
            if (position == 2) {
                photoFragment = new ImageFragment();
                return photoFragment;
            }
            if (position == 3) {
                gradientFragment = new GradientFragment();
                Bundle conData = new Bundle();
                conData.putString("ratio", ratio);
                conData.putString("typeGradient", gradientType);
                conData.putIntArray("colorArr", gradientColors);
                conData.putSerializable("orintation", gradientOrientation);
                conData.putInt("prog_radious", radius);
                gradientFragment.setArguments(conData);
                return gradientFragment;
            }
            if (position == 4) {
                customColorFragment = new CustomColorFragment();
                // The colour page gets this activity as its callback plus the preset hex, both
                // through the setter and through its arguments.
                customColorFragment.setCallback(SelectImageTwoActivity.this);
                customColorFragment.setHexColor(customHexColor);
                Bundle conData = new Bundle();
                conData.putString("hexColor", customHexColor);
                customColorFragment.setArguments(conData);
                return customColorFragment;
            }
            // Not reached while getCount returns 5.
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            if (position == 0) {
                title = (AppInfo.getStyledString(SelectImageTwoActivity.this,
                        tabTypeface, StringResources.backgroundTab));
            } else if (position == 1) {
                title = (AppInfo.getStyledString(SelectImageTwoActivity.this,
                        tabTypeface, StringResources.textureTab));
            } else if (position == 2) {
                title = (AppInfo.getStyledString(SelectImageTwoActivity.this,
                        tabTypeface, StringResources.photoTab));
            } else if (position == 3) {
                title = (AppInfo.getStyledString(SelectImageTwoActivity.this,
                        tabTypeface, StringResources.gradientTab));
            } else if (position == 4) {
                title = (AppInfo.getStyledString(SelectImageTwoActivity.this,
                        tabTypeface, StringResources.colorTab));
            } else {
                title = "";
            }
            return title;
        }
    }
}
