/*
 * Drives the background and texture picker under Robolectric with native graphics. It checks how
 * taps on locked and free grid items either start a reward request to PremiumActivity or return a
 * result at once. It also checks that the editor hands its colour to the picker and shows the
 * colour that comes back. The helpers open the picker with the extras an editor sends, run the
 * paused main looper past the click guard, and find a page's grid through the fragment manager.
 * Each test taps an item, takes the next started activity, feeds a result back with receiveResult,
 * and then reads the result intent or the finishing state.
 */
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
        // The tests compare returned names with FontLoader.backgroundNames and textureNames by
        // index, so grid positions are expected to follow the order of those arrays.
        intent.putExtra("backgroundName", FontLoader.backgroundNames[0]);
        // setup() drives the activity through create, start and resume, so the pager and its views
        // exist before the looper is advanced.
        SelectImageTwoActivity activity = Robolectric.buildActivity(SelectImageTwoActivity.class, intent).setup().get();
        // Two seconds of idling runs the posted work and moves the clock past the click guard, so
        // the first tap in a test is not swallowed.
        idle(2);
        return activity;
    }

    /** Lets the main looper run for the given seconds of clock (clicks are debounced by 1.5 s). */
    static void idle(int seconds) {
        // idleFor advances the paused looper's clock and runs every task that falls due in that
        // span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Writes a solid red PNG of the given size into the app cache and returns a file Uri to it.
     * Every call overwrites the same photo.png.
     */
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
        // Switching without smooth scroll makes the page current at once. The idle that follows
        // lets that page's fragment attach its view.
        pager.setCurrentItem(page, false);
        idle(2);
        // The pager can keep neighbouring pages alive, so a fragment is chosen only if it has a
        // grid and is of the right type: BackgroundFragment for page 0, TextureFragment for any
        // other page. get() throws if none matches.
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
        // A null view and id 0 are enough to reach the grid's item click listener. Position 9 is
        // expected to be locked, because the next started activity is the reward screen.
        grid.performItemClick(null, 9, 0);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertTrue(premium.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardDialogType.BACKGROUND, premium.getSerializableExtra("rewardVideoDialogType"));

        // no reward, no purchase: the background stays locked and nothing is applied
        shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        assertFalse(activity.isFinishing());
        // A fresh item view is built from the adapter, so the lock state can be read without
        // depending on which children the grid has laid out.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(9, null, grid).findViewById(IdResources.lockIcon).getVisibility());

        // a granted reward applies it
        idle(2);
        // The idle above clears the click guard. Without it, this second tap on item 9 would be
        // ignored and no new premium intent would be queued.
        grid.performItemClick(null, 9, 0);
        premium = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        // Only a rewarded result finishes the picker. Its result carries the profile, the
        // background name at index 9 and the ratio passed when the picker opened.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Background", result.getStringExtra("profile"));
        assertEquals(FontLoader.backgroundNames[9], result.getStringExtra("resourceName"));
        assertEquals("4:5", result.getStringExtra("ratio"));
    }

    @Test
    public void freeTextureReturnsAtOnceAndLockedTextureAsksForTextureReward() {
        SelectImageTwoActivity activity = open("1:1");
        // Page 1 holds textures. Position 10 is locked and asks for the TEXTURE reward type
        // instead of BACKGROUND.
        GridView grid = grid(activity, 1);
        grid.performItemClick(null, 10, 0);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.RewardDialogType.TEXTURE, premium.getSerializableExtra("rewardVideoDialogType"));
        // No result is fed back for the locked tap. The picker stays open, so once the guard
        // passes, the free item at 2 sets the result with no premium step.
        idle(2);
        grid.performItemClick(null, 2, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Texture", result.getStringExtra("profile"));
        assertEquals(FontLoader.textureNames[2], result.getStringExtra("resourceName"));
    }

    @Test
    public void editorChangesItsBackgroundThroughThePicker() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class);
        start.putExtra("loadUserFrame", true);
        start.putExtra("profile", "Color");
        start.putExtra("hex", "#FFFFFF");
        // The editor starts on a Color profile with a white hex and an empty resource name. The
        // picker later opens on page 4 because of this starting state.
        start.putExtra("resourceName", "");
        start.putExtra("ratio", "1:1");
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, start).setup().get();
        poster.findViewById(IdResources.changeBackgroundButton).performClick();
        Intent pick = shadowOf(poster).getNextStartedActivity();
        assertEquals(SelectImageTwoActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built from the exact intent the editor sent, so it receives the same
        // extras the system would deliver.
        SelectImageTwoActivity picker = Robolectric.buildActivity(SelectImageTwoActivity.class, pick).setup().get();
        idle(1);
        // it opens on the poster's colour
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) picker.findViewById(IdResources.viewPager)).getCurrentItem());
        ((GridView) picker.findViewById(IdResources.colorGrid)).performItemClick(null, 7, 0);
        // Tapping colour 7 finishes the picker immediately, with no reward round trip.
        assertTrue(picker.isFinishing());

        // The picker's result intent is given back to the editor as the answer to its own pick
        // request, closing the loop the system would run.
        shadowOf(poster).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                poster.findViewById(IdResources.posterView)).getDrawable()).getBitmap();
        // Colour position 7 must map to 0xFF2196F3. Reading the centre pixel of the poster view's
        // bitmap shows that this colour replaced the white background.
        assertEquals(0xFF2196F3, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** Waits for the size panel's content, which is inflated off the main thread. */
    static void waitFor(Activity activity, int id) {
        // Polls up to 200 times with 20 ms sleeps, which is about four seconds. Between sleeps it
        // drains the main looper, so work posted back from the background inflation runs. The
        // assert after the loop fails if the view never appears.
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
