package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.image.BitmapUtils;
import app.image.CropSettings;
import app.res.IdResources;
import app.templates.FontLoader;

@RunWith(RobolectricTestRunner.class)
// the sandbox of the other tests that load the native library
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageTwoActivityTest {

    /** Opens the picker as the editor does for a poster with a built-in background. */
    static SelectImageTwoActivity open(String ratio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageTwoActivity.class);
        intent.putExtra("loadUserFrame", true);
        intent.putExtra("profile", "Background");
        intent.putExtra("ratio", ratio);
        intent.putExtra("backgroundName", FontLoader.backgroundNames[0]);
        SelectImageTwoActivity activity = Robolectric.buildActivity(SelectImageTwoActivity.class, intent).setup().get();
        idle(2);
        return activity;
    }

    /** Lets the main looper run for the given seconds of clock (clicks are debounced by 1.5 s). */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Uri photo(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static GridView grid(Activity activity, int page) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(IdResources.viewPager);
        pager.setCurrentItem(page, false);
        idle(2);
        View pageView = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f.getView() != null && f.getView().findViewById(IdResources.grid_sticker) != null
                        && (page == 0 ? f instanceof BackgroundFragment : f instanceof TextureFragment))
                .findFirst().get().getView();
        return pageView.findViewById(IdResources.grid_sticker);
    }

    @Test
    public void lockedBackgroundOpensRewardDialogAndAppliesOnlyWhenRewarded() {
        SelectImageTwoActivity activity = open("4:5");
        GridView grid = grid(activity, 0);
        grid.performItemClick(null, 9, 0);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertTrue(premium.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardDialogType.BACKGROUND, premium.getSerializableExtra("rewardVideoDialogType"));

        // no reward, no purchase: the background stays locked and nothing is applied
        shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(9, null, grid).findViewById(IdResources.lockIcon).getVisibility());

        // a granted reward applies it
        idle(2);
        grid.performItemClick(null, 9, 0);
        premium = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Background", result.getStringExtra("profile"));
        assertEquals(FontLoader.backgroundNames[9], result.getStringExtra("resourceName"));
        assertEquals("4:5", result.getStringExtra("ratio"));
    }

    @Test
    public void freeTextureReturnsAtOnceAndLockedTextureAsksForTextureReward() {
        SelectImageTwoActivity activity = open("1:1");
        GridView grid = grid(activity, 1);
        grid.performItemClick(null, 10, 0);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.RewardDialogType.TEXTURE, premium.getSerializableExtra("rewardVideoDialogType"));
        idle(2);
        grid.performItemClick(null, 2, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Texture", result.getStringExtra("profile"));
        assertEquals(FontLoader.textureNames[2], result.getStringExtra("resourceName"));
    }

    @Test
    public void photoGoesThroughCropperAtTheRatioAndReturnsTheCrop() throws Exception {
        SelectImageTwoActivity activity = open("4:5");
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(IdResources.viewPager);
        pager.setCurrentItem(2, false);
        idle(1);
        activity.findViewById(IdResources.galleryButton).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri uri = photo(800, 600);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals("4:5", cropIntent.getStringExtra("ratio"));

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        idle(1);
        crop.findViewById(IdResources.confirmButton).performClick();
        Intent cropResult = shadowOf(crop).getResultIntent();
        CropSettings settings = cropResult.getParcelableExtra("imageResult");
        assertEquals(uri, settings.getImageUri());
        // the crop box keeps 4:5 of the photo (fractions of its width and height)
        assertEquals(4f / 5f, settings.getCropRight() * 800 / (settings.getCropBottom() * 600), 0.02f);

        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, cropResult);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Temp_Path", result.getStringExtra("profile"));
        assertEquals(uri, ((CropSettings) result.getParcelableExtra("imageResult")).getImageUri());
    }

    @Test
    public void freeSizeSetsRatioAndClosesPanelPremiumSizeOpensPremium() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageTwoActivity.class);
        intent.putExtra("loadUserFrame", true);
        intent.putExtra("profile", "no");
        intent.putExtra("ratio", "");
        SelectImageTwoActivity activity = Robolectric.buildActivity(SelectImageTwoActivity.class, intent).setup().get();
        View panel = activity.findViewById(IdResources.ratioPanel);
        waitFor(activity, IdResources.premiumCategory3);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // a premium size without premium opens the premium screen
        activity.findViewById(IdResources.premiumCategory3).performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(IdResources.freeCategory2).performClick();
        TextView label = activity.findViewById(IdResources.ratioLabel);
        assertEquals("Aspect ratio: (4:5)", label.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Waits for the size panel's content, which is inflated off the main thread. */
    static void waitFor(Activity activity, int id) {
        for (int i = 0; i < 200 && activity.findViewById(id) == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.findViewById(id));
    }
}
