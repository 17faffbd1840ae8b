/*
 * Lets the user choose a poster ratio and a background, then opens PosterActivity with the choice.
 * onCreate builds five tabs and a pager whose pages offer the background kinds, and PrepareTask
 * puts a category fragment into an overlay panel behind a loading dialog, so the ratio picker is
 * what the user sees first. Ratio callbacks store the ratio in one shared field and hide the
 * panel. A resource pick, or a returned crop of a gallery image, ends in openPoster, which copies
 * every stored selection field into the intent. The tab host and the pager keep each other's
 * selection in step through their listeners.
 */
package com.ZenneZo.postermaker.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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

import ads.AdController;
import gallery.ImagePickListener;
import app.image.CropSettings;
import app.image.ExceptionLogger;
import app.image.FixedDurationScroller;
import app.image.StackPageTransformer;
import app.picker.CategoryFragment;
import picker.CategoryListener;
import app.res.ArrayResources;
import app.res.ColorIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;
import templates.CustomColorFragment;
import app.templates.FontLoader;
import templates.GradientFragment;
import templates.ImageFragment;
import app.templates.LoadingDialog;
import app.templates.MainCallbacks;
import tabs.TabItem;
import tabs.TabListener;
import utils.AppInfo;
import app.image.BitmapUtils;
import utils.ExifUtils;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;

public class SelectImageActivity extends AppCompatActivity implements
        TabListener, View.OnClickListener, MainCallbacks, CategoryListener, ImagePickListener{

    SharedPreferences preferences;
    // reference to the application to check if user has purchased premium
    private MainApplication mainApp;

    /**
     * Tab selection moves the pager and page changes move the tab, so the two must hold the same
     * five positions in the same order.
     */
    MaterialTabHost tabHost;
    ViewPager viewPager;
    private Typeface buttonTypeface, titleTypeface;
    TabsAdapter pagerAdapter;

    private Animation showAnimation, hideAnimation;

    /**
     * Overlay that hosts the category fragment for ratio choice; it is shown first and hidden once
     * a ratio is picked.
     */
    RelativeLayout panelLayout;
    ImageView iconView1, iconView2, iconView3, iconView4, iconView5;
    /**
     * Display size in pixels, read once in onCreate.
     */
    float screenWidth, screenHeight;
    /**
     * Null until a gallery image is picked; onImageSelected fills it, a crop result replaces it,
     * and openPoster sends whatever it last held.
     */
    private CropSettings cropSettings;
    private TextView ratioText;
    RelativeLayout previewLayout;
    /**
     * onActivityResult matches this code to read the crop result.
     */
    private final int cropRequestCode = 4;
    /**
     * A result with this code rebuilds the pager from scratch and returns to the first tab.
     */
    private final int templateRequestCode = 1123;

    /**
     * Filled by onResourceSelected and sent by openPoster; before any selection they are empty
     * strings, null and zero.
     */
    String resourceName = "", profile = "", hex = "";
    int[] colorArr = null;
    private GradientDrawable.Orientation orientation = null;
    String gradientType = "";
    int progressRadius = 0;
    /**
     * Holds either a preset such as "1:1" or the custom form "reducedW:reducedH:width:height"; the
     * default matches the label set in onCreate.
     */
    private String ratio = "1:1";
    /**
     * Becomes true after either ratio callback; onBackPressed uses it to decide whether back
     * closes the panel or leaves the screen.
     */
    private boolean ratioSelected = false;

    private boolean isReady = false;

    // pager fragments, kept to update them later
    BackgroundFragment backgroundFragment = null;
    TextureFragment textureFragment = null;
    ImageFragment imageFragment = null;
    CustomColorFragment colorFragment = null;
    GradientFragment gradientFragment = null;
    CategoryFragment categoryFragment = null;

    // banner ad
    private AdController adController = null;

    /**
     * Order matters here: the views and buttonTypeface must exist before setupTabs, and the
     * animations must exist before PrepareTask finishes and shows the panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.activityLayout);
        getSupportActionBar().hide();

        // reference to shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // initialize reference to the application to check if user has purchased premium
        if (getApplication() instanceof MainApplication) {
            mainApp = (MainApplication) getApplication();
        }
        // Loaded before setupTabs, which styles every tab label with buttonTypeface.
        buttonTypeface = FontLoader.getSimpleTypeface(this);
        titleTypeface = FontLoader.getTitleTypeface(this);

        tabHost = findViewById(IdResources.tabHost);
        viewPager = findViewById(IdResources.viewPager);

        setupTabs();

        showAnimation = FontLoader.getShowAnimation(this);
        hideAnimation = FontLoader.getHideAnimation(this);

        ratioText = findViewById(IdResources.ratioText);
        panelLayout = findViewById(IdResources.panelLayout);
        previewLayout = findViewById(IdResources.previewLayout);
        iconView1 = findViewById(IdResources.iconView1);
        iconView2 = findViewById(IdResources.iconView2);
        iconView3 = findViewById(IdResources.iconView3);
        iconView4 = findViewById(IdResources.iconView4);
        iconView5 = findViewById(IdResources.iconView5);
        iconView1.setOnClickListener(this);
        iconView2.setOnClickListener(this);
        iconView3.setOnClickListener(this);
        iconView4.setOnClickListener(this);
        iconView5.setOnClickListener(this);
        findViewById(IdResources.backButton).setOnClickListener(this);
        ratioText.setOnClickListener(this);
        // Matches the default ratio "1:1" until a ratio callback rewrites the label.
        ratioText.setText(getResources().getString(StringResources.customRatioLabel) + ": " + "(1:1)");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // set title typeface
        TextView titleText = findViewById(IdResources.titleText);
        titleText.setTypeface(titleTypeface);

        // Returning true consumes every touch on the open panel, so taps do not reach the pager
        // underneath it.
        panelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The string array goes through doInBackground to loadCategories, which does not read it.
        new PrepareTask().execute(new String[]{""});


        // create the banner ad
        if (mainApp != null) {
            // The banner exists only when the application is a MainApplication; otherwise
            // adController stays null and every ad call below is skipped.
            adController = mainApp.adManager.loadBanner(findViewById(IdResources.adContainer));
        }

    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before clearMemory, and the null checks elsewhere keep a destroyed
        // or missing controller from being used.
        super.onDestroy();
        tabHost = null;
        viewPager = null;
        buttonTypeface = null;
        titleTypeface = null;
        pagerAdapter = null;
        showAnimation = null;
        hideAnimation = null;
        if (adController != null) {
            adController.destroy();
        }
        clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // premium users lose the banner ad, everyone else gets it resumed
        if (mainApp != null && mainApp.isPremiumUnlocked() && adController != null) {
            adController.disable();
            adController=null;
        } else if (adController != null) {
            adController.resume();
        }

    }

    /**
     * Drops the fragment and view references and asks the runtime to collect; afterwards
     * refreshLists, the ratio callbacks and onTabSelected see nulls and skip their updates. Any
     * exception is logged rather than thrown.
     */
    public void clearMemory() {
        try {
            backgroundFragment = null;
            textureFragment = null;
            imageFragment = null;
            colorFragment = null;
            gradientFragment = null;
            tabHost = null;
            viewPager = null;
            categoryFragment = null;
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e,"Unexpected Exception");
        }
    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread, so the dialog opens before the work and closes after it.
     */
    public class PrepareTask extends AsyncTask {
        LoadingDialog loadingDialog;

        /**
         * Fragment transactions must run on the main thread, so the replacement is posted there
         * from the worker thread; the category fragment goes through the framework fragment
         * manager, not the support manager the pager uses.
         */
        protected String loadCategories(String... params) {
            // set category fragment, on the main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().beginTransaction()
                            .replace(IdResources.panelLayout, categoryFragment = new CategoryFragment(), "fragment")
                            .commit();
                }
            });

            // The result is handed to showPanel, which does not read it.
            return "yes";
        }

        /**
         * Runs after loadCategories has posted the panel's fragment, so the dialog closes and the
         * panel slides in.
         */
        protected void showPanel(String result) {
            loadingDialog.dismiss();
            panelLayout.startAnimation(showAnimation);
            panelLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.show(SelectImageActivity.this, false, null);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadCategories((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showPanel((String) o);
        }
    }

    /**
     * Creates the adapter, wires page changes back to the tab host, and adds the stack transition
     * and the custom scroller.
     */
    private void setupPager() {
        pagerAdapter = new TabsAdapter(getSupportFragmentManager());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar on the swiped page and marks it with the accent colour;
                // onTabUnselected turns the previous tab white.
                tabHost.setSelectedNavigationItem(position);
                tabHost.getCurrentTab().setTextColor(ContextCompat.getColor(SelectImageActivity.this, ColorIds.accentColor));
            }
        });
        // animate the page scroll
        viewPager.setPageTransformer(true, new StackPageTransformer());

        // replace the pager's scroller
        setScroller();
    }

    // swap the pager's private scroller for a fixed duration one
    private void setScroller(){
        // Replaces ViewPager's private scroller through reflection so page changes take a fixed
        // time. If the field cannot be found or set, the error is logged and the default scroller
        // stays.
        try{
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new FixedDurationScroller(viewPager.getContext()));
        }catch(Exception e){
            Log.e("texting", "error of change scroller ", e);
            new ExceptionLogger().logException(e,"Unexpected Exception");
        }
    }

    /**
     * Cancellable dialog with a single button that only dismisses it; shown when an image pick
     * gives no Uri or a crop result cannot be read.
     */
    private void showErrorDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResources.dialogLayout);
        ((TextView) dialog.findViewById(IdResources.dialogTitle))
                .setText(getResources().getString(StringResources.errorTitle));
        ((TextView) dialog.findViewById(IdResources.dialogMessage))
                .setText(getResources().getString(StringResources.errorMessage));
        Button btn = dialog.findViewById(IdResources.dialogButton);
        btn.setTypeface(buttonTypeface);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tabs are added in the order background, texture, image, gradient, color, which must match
     * the positions 0 to 4 in TabsAdapter.
     */
    private void setupTabs() {

        TabItem backgroundTab = new TabItem(this, false);
        TabItem textureTab = new TabItem(this, false);
        TabItem imageTab = new TabItem(this, false);
        TabItem gradientTab = new TabItem(this, false);
        TabItem colorTab = new TabItem(this, false);

        tabHost.addTab(backgroundTab.setText(
                AppInfo.getStyledString(this, buttonTypeface, StringResources.tabBackground))
                .setTabListener(this));
        tabHost.addTab(textureTab.setText(
                AppInfo.getStyledString(this, buttonTypeface, StringResources.tabTexture))
                .setTabListener(this));
        tabHost.addTab(imageTab.setText(
                AppInfo.getStyledString(this, buttonTypeface, StringResources.tabImage))
                .setTabListener(this));
        tabHost.addTab(gradientTab.setText(
                AppInfo.getStyledString(this, buttonTypeface, StringResources.tabGradient))
                .setTabListener(this));
        tabHost.addTab(colorTab.setText(
                AppInfo.getStyledString(this, buttonTypeface, StringResources.tabColor))
                .setTabListener(this));

        // the tab's text view is private, reach it by reflection to set the typeface
        try {
            // If the field lookup or a cast fails, the labels keep the default typeface and the
            // error is only logged, so setupPager below still runs.
            Field field = TabItem.class.getDeclaredField("f");
            field.setAccessible(true);
            ((TextView)field.get(backgroundTab)).setTypeface(buttonTypeface);
            ((TextView)field.get(textureTab)).setTypeface(buttonTypeface);
            ((TextView)field.get(imageTab)).setTypeface(buttonTypeface);
            ((TextView)field.get(gradientTab)).setTypeface(buttonTypeface);
            ((TextView)field.get(colorTab)).setTypeface(buttonTypeface);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e,"Unexpected Exception");
        }

        // Runs last because the pager's listener calls back into the tab host, which needs its
        // tabs first.
        setupPager();
    }

    /**
     * Expects two integers joined by a colon. For "1920:1080" the gcd is 120, so the reduced pair
     * is "16:9", ratio becomes "16:9:1920:1080" and the label reads "1920 x 1080".
     */
    @Override
    public void onCustomSizeSelected(String size) {
        String[] sizeParts = size.split(":");
        int width = Integer.parseInt(sizeParts[0]);
        int height = Integer.parseInt(sizeParts[1]);
        int divisor = gcd(width, height);
        String reduced = width / divisor + ":" + height / divisor;
        ratio = reduced + ":" + width + ":" + height;

        ratioText.setText(
                getResources().getString(StringResources.ratioLabel) + ": " + width + " x " + height);
        panelLayout.startAnimation(hideAnimation);
        panelLayout.setVisibility(View.GONE);
        // The gradient page gets the new ratio only if it already exists; a page made later reads
        // ratio from its arguments in getItem.
        if (gradientFragment != null) {
            gradientFragment.setRatio(ratio);
        }
        ratioSelected = true;
    }

    @Override
    public void onRatioSelected(String currRatio) {
        // A preset ratio is stored exactly as given, without reduction and without appended width
        // and height, so it keeps a different shape from the custom form built above.
        ratio = currRatio;
        ratioText.setText(
                getResources().getString(StringResources.customRatioLabel) + ": " + "(" + currRatio + ")");
        panelLayout.startAnimation(hideAnimation);
        panelLayout.setVisibility(View.GONE);
        if (gradientFragment != null) {
            gradientFragment.setRatio(ratio);
        }
        ratioSelected = true;
    }

    /**
     * Stores every selection field before openPoster, which reads them from the fields, and sends
     * the current ratio with the template profile.
     */
    @Override
    public void onResourceSelected(String resourceName, String profile, String hex,
                                   GradientDrawable.Orientation orientation, int[] colorArr,
                                   String gradientType, int progressRadius, String previewName) {
        this.resourceName = resourceName;
        this.profile = profile;
        this.hex = hex;
        this.colorArr = colorArr;
        this.orientation = orientation;
        this.gradientType = gradientType;
        this.progressRadius = progressRadius;
        openPoster(ratio, profile);
    }

    /**
     * viewPager is nulled in onDestroy and clearMemory, hence the check; any failure is logged and
     * does not stop the tab from being coloured first.
     */
    @Override
    public void onTabSelected(TabItem tab) {
        try {
            tab.setTextColor(ContextCompat.getColor(this, ColorIds.accentColor));
            if (viewPager != null)
                viewPager.setCurrentItem(tab.getPosition(), true);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e,"Unexpected Exception");
        }
    }

    @Override
    public void onTabReselected(TabItem tab) {
        tab.setTextColor(ContextCompat.getColor(this, ColorIds.accentColor));
    }

    @Override
    public void onTabUnselected(TabItem tab) {
        tab.setTextColor(Color.WHITE);
    }

    /**
     * The EXIF rotation and the current ratio travel with the image so the crop screen can orient
     * it and keep the chosen shape. A null Uri shows the error dialog instead of starting the
     * crop.
     */
    @Override
    public void onImageSelected(Uri imageUri) {
        if (imageUri != null) {
            cropSettings = new CropSettings();
            cropSettings.setImageUri(imageUri);
            int rotation = ExifUtils.getExifRotation(this, imageUri, new ExceptionLogger());
            cropSettings.setRotation(rotation);
            Intent cropIntent = new Intent(this, CropActivity.class);
            cropIntent.putExtra("value", "image");
            cropIntent.putExtra("ratio", ratio);
            cropIntent.putExtra("imageResult", cropSettings);
            startActivityForResult(cropIntent, cropRequestCode);
        } else {
            showErrorDialog();
        }

    }

    @Override
    public void refreshLists() {
        // A page the pager has not made since a recreation has no grid yet; it reads the new
        // state when it is made.
        if (backgroundFragment != null)
            backgroundFragment.refreshGrid();
        // Only the background and texture pages have grids to refresh.
        if (textureFragment != null)
            textureFragment.refreshGrid();
    }

    /**
     * Positions 0 to 4 must stay in the same order as the tabs added in setupTabs. Each getItem
     * call creates a new fragment, and instantiateItem stores the reference for that position.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        /**
         * Position 0 starts with an empty background name, 3 starts with empty gradient values and
         * the current ratio, and 4 starts with an empty hex colour. A position outside 0 to 4
         * returns null, which getCount keeps from being asked.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                backgroundFragment = new BackgroundFragment();
                Bundle b = new Bundle();
                b.putString("backgrndName", "");
                backgroundFragment.setArguments(b);
                return backgroundFragment;
            } else if (position == 1) {
                textureFragment = new TextureFragment();
                return textureFragment;
            } else if (position == 2) {
                imageFragment = new ImageFragment();
                return imageFragment;
            } else if (position == 3) {
                gradientFragment = new GradientFragment();
                Bundle bundle = new Bundle();
                bundle.putString("typeGradient", "");
                bundle.putIntArray("colorArr", null);
                bundle.putSerializable("orintation", null);
                bundle.putInt("prog_radious", 0);
                bundle.putString("ratio", ratio);
                gradientFragment.setArguments(bundle);
                return gradientFragment;
            } else if (position == 4) {
                colorFragment = new CustomColorFragment();
                // The color page reports its choice back through this activity's callbacks.
                colorFragment.setCallback(SelectImageActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("hexColor", "");
                colorFragment.setArguments(bundle);
                return colorFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored after recreation comes back without getItem, so its reference is
            // stored here as well.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                backgroundFragment = (BackgroundFragment) fragment;
            } else if (position == 1) {
                textureFragment = (TextureFragment) fragment;
            } else if (position == 2) {
                imageFragment = (ImageFragment) fragment;
            } else if (position == 3) {
                gradientFragment = (GradientFragment) fragment;
            } else if (position == 4) {
                colorFragment = (CustomColorFragment) fragment;
                // Set again here because a restored color page does not pass through getItem,
                // where the callback is otherwise set.
                colorFragment.setCallback(SelectImageActivity.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the five tabs added in setupTabs, or the tab and page positions drift
            // apart.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as the tabs; any other position gets an empty title.
            return (position == 0 ? AppInfo.getStyledString(SelectImageActivity.this,
                    buttonTypeface, StringResources.tabBackground) : position == 1 ? AppInfo.getStyledString(SelectImageActivity.this, buttonTypeface, StringResources.tabTexture) : position == 2 ? AppInfo.getStyledString(SelectImageActivity.this, buttonTypeface, StringResources.tabImage) : position == 3 ? AppInfo.getStyledString(SelectImageActivity.this, buttonTypeface, StringResources.tabGradient) : position == 4 ? AppInfo.getStyledString(SelectImageActivity.this, buttonTypeface, StringResources.tabColor) : "");
        }

        public TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }

    /**
     * Both BitmapUtils helpers see every result first and get this activity as the listener, so an
     * image they return ends in onImageSelected. The crop and template branches run only for
     * RESULT_OK; an OK result with null data shows a no-data alert.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        BitmapUtils.handleCameraResult(this, requestCode, resultCode, this, new ExceptionLogger());

        BitmapUtils.handleGalleryResult(this, requestCode, resultCode, data, this, new ExceptionLogger());

        if (resultCode == RESULT_OK && (requestCode == cropRequestCode || requestCode == templateRequestCode)) {
            if (data != null) {
                // crop result
                if (requestCode == cropRequestCode) {
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            cropSettings = extras.getParcelable("imageResult");
                            if (cropSettings != null) {
                                // "Temp_Path" is passed as the profile for a cropped image, in
                                // place of the template profile that onResourceSelected passes.
                                openPoster(ratio, "Temp_Path");
                            }
                        }
                    } catch (Exception e) {
                        new ExceptionLogger().logException(e,"Exception");
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
                // rebuild the pager with a new adapter and go back to the first tab
                if (requestCode == templateRequestCode) {
                    // Selecting tab 0 first keeps the tab bar in step; the new adapter makes the
                    // pager create fresh pages, which reassign the fragment fields.
                    tabHost.setSelectedNavigationItem(0);
                    pagerAdapter = new TabsAdapter(getSupportFragmentManager());
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0, true);
                }

            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
                        .setMessage(AppInfo.getStyledString(this,
                                Typeface.DEFAULT, StringResources.noDataMessage))
                        .setPositiveButton(AppInfo.getStyledString(this,
                                Typeface.DEFAULT, StringResources.okButton),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .create();
                // The animation style has to be set on the window before show for the dialog to
                // use it.
                alertDialog.getWindow().getAttributes().windowAnimations = ArrayResources.dialogAnimation;
                alertDialog.show();
            }
        }
    }

    /**
     * With the panel open, back closes it only once a ratio has been chosen; on first launch
     * ratioSelected is false, so back leaves the screen. With the panel hidden, back always
     * leaves.
     */
    @Override
    public void onBackPressed() {
        if (panelLayout.getVisibility() == View.VISIBLE) {
            if (ratioSelected) {
                panelLayout.startAnimation(hideAnimation);
                panelLayout.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back button goes through onBackPressed so it follows the same panel rules. The icon
     * views also send clicks here, but no branch matches their ids.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == IdResources.ratioText) {
            panelLayout.startAnimation(showAnimation);
            panelLayout.setVisibility(View.VISIBLE);
        } else if (vId == IdResources.backButton) {
            onBackPressed();
        }
    }

    /**
     * Hides the panel if it is still open, then sends every stored selection as an extra.
     * cropSettings goes as it stands, null until an image has been picked.
     */
    private void openPoster(String ratio, String profile) {
        if (panelLayout.getVisibility() == View.VISIBLE) {
            panelLayout.startAnimation(hideAnimation);
            panelLayout.setVisibility(View.GONE);
        }
        Intent posterIntent = new Intent(this, PosterActivity.class);
        posterIntent.putExtra("ratio", ratio);
        posterIntent.putExtra("resourceName", resourceName);
        posterIntent.putExtra("profile", profile);
        posterIntent.putExtra("hex", hex);
        posterIntent.putExtra("loadUserFrame", true);
        posterIntent.putExtra("typeGradient", gradientType);
        posterIntent.putExtra("colorArr", colorArr);
        posterIntent.putExtra("orintation", orientation);
        posterIntent.putExtra("prog_radious", progressRadius);
        posterIntent.putExtra("imageResult", cropSettings);
        startActivity(posterIntent);
    }

    /**
     * Euclid's method: gcd(1920, 1080) goes through (1080, 840), (840, 240) and (240, 120) to
     * (120, 0) and returns 120. Both inputs zero return 0.
     */
    private int gcd(int a, int b) {
        return (b == 0) ? a : gcd(b, a % b);
    }
}
