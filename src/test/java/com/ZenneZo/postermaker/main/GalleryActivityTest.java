/*
 * Checks the gallery screen that lists saved posters and videos from the Poster Maker folder under
 * FontLoader.getSaveDirectory. Each test writes files into that folder with chosen modification
 * times through save. It then opens GalleryActivity with open, which runs setup and idles the main
 * looper so start-up work has run. grid finds a page's RecyclerView by the fragment's forVideos
 * argument. The tests tap its children to check the share intent sent and the deletion on long
 * press.
 */
package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.res.IdResources;
import app.templates.FontLoader;
import it.neokree.materialtabs.MaterialTabHost;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * The save folder, created before each test; save writes into it.
     */
    private File folder;

    @Before
    public void makeFolder() {
        // mkdirs returns false when the folder already exists. That result is ignored, since only
        // the folder's existence matters.
        folder = new File(FontLoader.getSaveDirectory(), "Poster Maker");
        folder.mkdirs();
    }

    /**
     * Writes name into folder and sets its modification time to modified milliseconds. A name
     * ending in .png gets a real 20x30 PNG, and any other name gets four fixed bytes. Later saves
     * in these tests get larger times, which sets their order in the grid.
     */
    private File save(String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24});
            }
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * setup runs the full lifecycle, and the idle then runs whatever the screen posted to the main
     * looper during start-up, before the asserts read the grids.
     */
    private static GalleryActivity open(Intent intent) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The grid of the given page (0 images, 1 videos). */
    private static RecyclerView grid(GalleryActivity activity, int page) {
        // The manager may hold several fragments, and each page is matched by its forVideos
        // argument: false for page 0, true for page 1. A fragment without arguments would throw
        // NullPointerException here.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getBoolean("forVideos") == (page == 1)) {
                // The grid is the page's root.
                return (RecyclerView) fragment.getView();
            }
        }
        // An AssertionError makes a missing page a test failure rather than an error.
        throw new AssertionError("no page " + page);
    }

    @Test
    public void listsSavedImagesAndVideosOnTheirTabsAndNothingForAnEmptyFolder() throws IOException {
        // There are two PNGs, one MP4 and a text file, so the expected counts of 2 and 1 show the
        // text file is listed on neither tab.
        save("Poster_1.png", 1000);
        save("Poster_2.png", 2000);
        save("Video_3.mp4", 3000);
        save("notes.txt", 4000);

        GalleryActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        assertEquals(2, grid(activity, 0).getAdapter().getItemCount());
        assertEquals(1, grid(activity, 1).getAdapter().getItemCount());
        assertEquals(IdResources.mediaGrid, grid(activity, 0).getId());

        // The Videos tab moves the pager, and the strip follows a swipe back.
        MaterialTabHost tabs = activity.findViewById(IdResources.tabHost);
        ViewPager pager = activity.findViewById(IdResources.galleryViewPager);
        assertEquals(0, tabs.getCurrentTab().getPosition());
        // Child 1 of the tab host is the second tab, and tapping it must move the pager to item 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Setting the pager directly checks the other direction, that the tab strip follows the
        // pager.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab().getPosition());

        // With every file deleted, a fresh activity must show both grids empty rather than the
        // earlier lists.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        activity = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        assertEquals(0, grid(activity, 0).getAdapter().getItemCount());
        assertEquals(0, grid(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensTheDesignToShareAndLongPressRemovesIt() throws IOException {
        File older = save("Poster_1.png", 1000);
        File newer = save("Poster_2.png", 2000);
        GalleryActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        RecyclerView images = grid(activity, 0);

        // Child 0 is Poster_2, the file with the later time, so the grid lists newest first.
        images.getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.fromFile(newer), share.getData());
        assertTrue(share.getBooleanExtra("forImages", false));
        // Read with a default of true, this passes only when the extra is present and false;
        // forImages above is read with a default of false for the same reason.
        assertFalse(share.getBooleanExtra("fromEditor", true));

        // Child 1 is the older Poster_1. A long press deletes its file and drops its row at once,
        // leaving the newer poster.
        images.getChildAt(1).performLongClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, images.getAdapter().getItemCount());
    }

    @Test
    public void videosRequestOpensTheVideosTabAndBackButtonCloses() throws IOException {
        File video = save("Video_1.mp4", 1000);
        // The forVideos extra asks the screen to open on the Videos tab instead of Images.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("forVideos", true);
        GalleryActivity activity = open(intent);
        MaterialTabHost tabs = activity.findViewById(IdResources.tabHost);
        assertEquals(1, tabs.getCurrentTab().getPosition());

        grid(activity, 1).getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(video), share.getData());
        // Read with a default of true, so the extra must be present and false for a video.
        assertFalse(share.getBooleanExtra("forImages", true));

        activity.findViewById(IdResources.backButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
