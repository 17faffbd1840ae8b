/*
 * Tests the screen where a poster's size and background are chosen before editing. open() waits
 * for the size panel to come up. Tests then pick a free or premium size and a background, texture,
 * gradient, colour or cropped photo. Each test reads the intent sent to PosterActivity and often
 * builds that editor to check that it stays open or what it draws. Grid, idling, photo and waiting
 * helpers come from SelectImageTwoActivityTest. Purchases are recorded directly on the
 * application's billing data source.
 */
package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import app.image.CropSettings;
import app.res.IdResources;
import app.res.StringResources;
import app.templates.FontLoader;

import static com.ZenneZo.postermaker.main.SelectImageTwoActivityTest.grid;
import static com.ZenneZo.postermaker.main.SelectImageTwoActivityTest.idle;
import static com.ZenneZo.postermaker.main.SelectImageTwoActivityTest.photo;
import static com.ZenneZo.postermaker.main.SelectImageTwoActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
// the sandbox of the other tests that load the native library
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageActivityTest {

    /** Opened from the home screen's "create" card; the size panel comes up first. */
    static SelectImageActivity open() {
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)).setup().get();
        // Waits for the first size tile, then runs idle(2) so the panel's and pager's posted work
        // has run.
        waitFor(activity, IdResources.freeCategory1);
        idle(2);
        return activity;
    }

    static Intent editor(Activity activity) {
        // Takes the next started activity, which must be the editor. Taking it consumes it, so a
        // later call sees the next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int centrePixel(Activity poster) {
        // Reads the colour at the centre of the editor's poster bitmap; the poster view must hold
        // a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) poster.findViewById(IdResources.posterView)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void freeSizeSetsTheRatioAndClosesThePanelPremiumSizeOpensPremium() {
        SelectImageActivity activity = open();
        View panel = activity.findViewById(IdResources.panelLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Free size 2 sets the ratio to 4:5 and closes the panel.
        activity.findViewById(IdResources.freeCategory2).performClick();
        assertEquals("Aspect ratio: (4:5)", ((TextView) activity.findViewById(IdResources.ratioText)).getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
        ViewGroup firstTab = (ViewGroup) ((ViewGroup) activity.findViewById(IdResources.tabHost)).getChildAt(0);
        // The first tab's label must show in full.
        assertTrue(MainActivityTest.readsWhole((TextView) firstTab.getChildAt(0)));

        // Tapping the ratio text opens the panel again. A premium size chosen without a purchase
        // starts PremiumActivity and leaves the panel open.
        activity.findViewById(IdResources.ratioText).performClick();
        activity.findViewById(IdResources.premiumCategory3).performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void premiumSizeOncePurchasedIsReducedToItsRatioWithItsPixelSize() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Recording the primary SKU before opening makes the screen start as premium.
        app.billingDataSource.recordPurchase(app.getString(StringResources.premiumSkuPrimary));
        SelectImageActivity activity = open();
        // badges clear for a premium user
        assertEquals(null, ((ImageView) activity.findViewById(IdResources.proBadge3)).getDrawable());
        activity.findViewById(IdResources.premiumCategory3).performClick();
        // Premium size 3 shows its pixel size instead of a ratio.
        assertEquals("Size: 1080 x 1920", ((TextView) activity.findViewById(IdResources.ratioText)).getText().toString());
        // Item 11 of the first grid opens the editor. The ratio extra joins the ratio and pixel
        // size as 9:16:1080:1920.
        grid(activity, 0).performItemClick(null, 11, 0);
        assertEquals("9:16:1080:1920", editor(activity).getStringExtra("ratio"));
    }

    @Test
    public void afterRotationAPurchasedSizeAndAColourStillWork() {
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)).setup();
        idle(2);
        ((ViewPager) controller.get().findViewById(IdResources.viewPager)).setCurrentItem(4, false);
        idle(1);
        controller.recreate();
        SelectImageActivity activity = controller.get();
        waitFor(activity, IdResources.freeCategory1);
        idle(2);
        activity.findViewById(IdResources.premiumCategory3).performClick();
        Intent premium = shadowOf(activity).getNextStartedActivity();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The purchase is recorded while PremiumActivity is open, and then its OK result is
        // delivered. The rebuilt screen must apply the premium size from that result.
        app.billingDataSource.recordPurchase(app.getString(StringResources.premiumSkuPrimary));
        shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent());
        assertEquals("Size: 1080 x 1920", ((TextView) activity.findViewById(IdResources.ratioText)).getText().toString());

        ((android.widget.GridView) activity.findViewById(IdResources.colorGrid)).performItemClick(null, 3, 0);
        assertEquals("#F44336", editor(activity).getStringExtra("hex"));
    }

    @Test
    public void backgroundTextureGradientAndColourOpenTheEditorWithThem() {
        SelectImageActivity activity = open();
        activity.findViewById(IdResources.freeCategory2).performClick();

        // Item 1 of the background grid sends backgroundNames[1] together with the 4:5 ratio
        // chosen earlier.
        grid(activity, 0).performItemClick(null, 1, 0);
        Intent intent = editor(activity);
        assertEquals("Background", intent.getStringExtra("profile"));
        assertEquals(FontLoader.backgroundNames[1], intent.getStringExtra("resourceName"));
        assertEquals("4:5", intent.getStringExtra("ratio"));
        // The editor accepts the intent and does not finish at once.
        assertFalse(Robolectric.buildActivity(PosterActivity.class, intent).setup().get().isFinishing());

        idle(2);
        grid(activity, 1).performItemClick(null, 0, 0);
        intent = editor(activity);
        assertEquals("Texture", intent.getStringExtra("profile"));
        assertEquals(FontLoader.textureNames[0], intent.getStringExtra("resourceName"));

        ViewPager pager = activity.findViewById(IdResources.viewPager);
        pager.setCurrentItem(3, false);
        idle(1);
        // One tap on the type control must give RADIAL, and apply sends two colours.
        activity.findViewById(IdResources.gradientType).performClick();
        activity.findViewById(IdResources.gradientApply).performClick();
        intent = editor(activity);
        assertEquals("Gradient", intent.getStringExtra("profile"));
        assertEquals("RADIAL", intent.getStringExtra("typeGradient"));
        assertEquals(2, intent.getIntArrayExtra("colorArr").length);
        assertFalse(Robolectric.buildActivity(PosterActivity.class, intent).setup().get().isFinishing());

        pager.setCurrentItem(4, false);
        idle(1);
        android.widget.GridView colors = activity.findViewById(IdResources.colorGrid);
        colors.performItemClick(null, 3, 0);
        intent = editor(activity);
        assertEquals("Color", intent.getStringExtra("profile"));
        assertEquals("#F44336", intent.getStringExtra("hex"));
        Activity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // The poster is filled with that colour, fully opaque, and its bitmap is 4:5 within 0.01.
        assertEquals(0xFFF44336, centrePixel(poster));
        assertEquals(4f / 5f, (float) ((BitmapDrawable) ((ImageView) poster.findViewById(IdResources.posterView))
                .getDrawable()).getBitmap().getWidth() / ((BitmapDrawable) ((ImageView) poster.findViewById(IdResources.posterView))
                .getDrawable()).getBitmap().getHeight(), 0.01f);
    }

    @Test
    public void photoIsCroppedAtTheRatioAndOpensTheEditor() throws Exception {
        SelectImageActivity activity = open();
        // Free size 1 gives 1:1, which the crop intent must carry.
        activity.findViewById(IdResources.freeCategory1).performClick();
        ((ViewPager) activity.findViewById(IdResources.viewPager)).setCurrentItem(2, false);
        idle(1);
        activity.findViewById(IdResources.galleryButton).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // A 600 by 400 photo is returned as the gallery result, and this starts the crop screen.
        Uri uri = photo(600, 400);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1:1", cropIntent.getStringExtra("ratio"));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        idle(1);
        crop.findViewById(IdResources.confirmButton).performClick();
        CropSettings cropped = shadowOf(crop).getResultIntent().getParcelableExtra("imageResult");
        // the crop box keeps 1:1 of the photo (fractions of its width and height)
        assertEquals(1f, cropped.getCropWidth() * 600 / (cropped.getCropHeight() * 400), 0.02f);
        // The crop result is passed back; the editor intent must then carry the photo's uri inside
        // its CropSettings.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        Intent intent = editor(activity);
        assertEquals("Temp_Path", intent.getStringExtra("profile"));
        assertEquals(uri, ((CropSettings) intent.getParcelableExtra("imageResult")).getImageUri());
        Activity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // The editor draws the chosen photo, so its centre pixel is red.
        assertEquals(Color.RED, centrePixel(poster));
    }
}
