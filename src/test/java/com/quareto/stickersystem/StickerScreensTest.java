/*
 * Runs the sticker screens under Robolectric against a local StickerServer that serves a temporary
 * folder of generated PNGs. Before each test the folder gets two Animals images and 151 Big Set
 * images. The server then starts, and the JVM's http proxy properties are pointed at it, so
 * plain-HTTP requests go to it whatever host their URL names. After each test the server stops and
 * the properties are cleared. waitFor alternates running the paused main looper with real sleeps
 * so that network threads can finish, tap sends a touch to a grid cell that is already laid out,
 * and open checks an intent's target before building that activity.
 */
package com.quareto.stickersystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class StickerScreensTest {

    /**
     * JUnit makes a fresh folder for each test and removes it afterwards, so each test's server
     * sees only the images written in startServer.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StickerServer server;

    @Before
    public void startServer() throws Exception {
        File data = temp.newFolder("data");
        // The display test expects exactly this 40 by 20 size after tapping the first Animals
        // sticker; dog.png's 20 by 20 would fail it.
        png(new File(data, "Animals/cat.png"), 40, 20);
        png(new File(data, "Animals/dog.png"), 20, 20);
        // This is one more than the 150 items the paging test expects on the first page, so the
        // second page holds exactly one. %03d zero-pads the names (s009, s010 … s150), so their
        // name order is also their number order.
        for (int i = 0; i < 151; i++) {
            png(new File(data, String.format("Big Set/s%03d.png", i)), 10, 10);
        }
        server = new StickerServer(data);
        // Going through the proxy sends requests to the server whatever host they name, such as
        // the missing-file URL in failedDownloadsShowTheErrorText. The proxy port is the value
        // that start(0) returns.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    @After
    public void stopServer() {
        // Both properties must be cleared because failedDownloadsShowTheErrorText repoints the
        // port, and a later test would otherwise use a stale proxy.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void png(File file, int width, int height) throws Exception {
        // Creates the category folder, for example Big Set, so the write below has a folder to
        // write into.
        file.getParentFile().mkdirs();
        // Only the size matters to the tests; the pixels are left blank.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
    }

    /**
     * The condition is checked before every round, so one that is already true returns at once.
     * Otherwise there are up to 500 rounds, each moving the main looper's clock 20 ms (running due
     * posted tasks, such as Volley's response delivery) and sleeping 10 ms of real time for
     * background threads. That bounds the wait at about 5 s of real time, and the final assert
     * fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts the live Volley NetworkDispatcher threads. A RequestQueue starts its own dispatchers,
     * so an unchanged count around the second page shows that the load added no new queue threads.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * The cell must already be laid out, since findViewByPosition gives null otherwise and the
     * next line would throw; callers first wait for children to appear.
     */
    private static void tap(RecyclerView view, int position) {
        View cell = view.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the cell's centre, 50 ms apart and with no movement between them,
        // form one short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static CategoriesActivity openCategories() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class);
        intent.putExtra("packageName", "com.ZenneZo.postermaker");
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // The two children are the Animals and Big Set folders; waiting for them means the
        // category request has returned and been shown.
        waitFor(() -> activity.recyclerView.getChildCount() == 2);
        return activity;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with both class names if the screen started a different activity. The intent must
        // name a component, or getComponent gives null here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void categoriesComeFromTheServerAndATapOpensTheStickers() throws Exception {
        CategoriesActivity categories = openCategories();
        RecyclerView grid = categories.findViewById(R.id.recyclerView);
        View second = grid.getLayoutManager().findViewByPosition(1);
        // Position 1 showing Big Set means the categories arrive in Animals, Big Set order.
        assertEquals("Big Set", ((TextView) second.findViewById(R.id.textView)).getText().toString());

        tap(grid, 1);

        // Robolectric records the start without running it, so the next screen is built by hand
        // from the recorded intent.
        Intent started = shadowOf(categories).getNextStartedActivityForResult().intent;
        BrowseStickersActivity browse = open(BrowseStickersActivity.class, started);
        assertEquals("Big Set", ((TextView) browse.findViewById(R.id.header_text)).getText().toString());
        // The package name is carried on from the categories intent to the sticker screen.
        assertEquals("com.ZenneZo.postermaker", started.getStringExtra("packageName"));
    }

    @Test
    public void scrollingLoadsTheNextPageAndStopsAtTheLast() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseStickersActivity.class);
        intent.putExtra("DisplayCategoryName", "Big Set");
        intent.putExtra("packageName", "com.ZenneZo.postermaker");
        // Opens the sticker screen directly on Big Set, without going through the categories
        // screen.
        BrowseStickersActivity browse = Robolectric.buildActivity(BrowseStickersActivity.class, intent).setup().get();
        RecyclerView grid = browse.findViewById(R.id.recyclerView);
        View progress = browse.findViewById(R.id.display_rel);
        // The first page counts as complete when the adapter holds 150 of the 151 items and the
        // display_rel progress view is hidden again.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 150 && progress.getVisibility() == View.GONE);

        long dispatchers = volleyDispatchers();
        // Scrolling far past the end reaches the last row, which the test expects to start loading
        // the next page.
        grid.scrollBy(0, 100000);
        waitFor(() -> grid.getAdapter().getItemCount() == 151 && progress.getVisibility() == View.GONE);
        assertEquals(dispatchers, volleyDispatchers());

        // A second scroll at the last page must not load more. The checks below run at once,
        // without waitFor, so a progress view shown by the scroll itself fails them.
        grid.scrollBy(0, 100000);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(151, grid.getAdapter().getItemCount());
    }

    @Test
    public void aSelectedStickerGoesBackAsImagePathThroughBothScreens() throws Exception {
        CategoriesActivity categories = openCategories();
        // Position 0 is Animals, so the sticker grid below waits for its two images.
        tap(categories.recyclerView, 0);
        Intent toBrowse = shadowOf(categories).getNextStartedActivityForResult().intent;
        BrowseStickersActivity browse = open(BrowseStickersActivity.class, toBrowse);
        waitFor(() -> browse.recyclerView.getChildCount() == 2);
        tap(browse.recyclerView, 0);
        Intent toDisplay = shadowOf(browse).getNextStartedActivityForResult().intent;
        DisplayStickerActivity display = open(DisplayStickerActivity.class, toDisplay);
        // The progressBar being gone means the image download has ended, with success or an error.
        waitFor(() -> display.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        SubsamplingScaleImageView image = display.findViewById(R.id.imageView);
        assertTrue(image.hasImage() && image.isZoomEnabled());
        // 40 by 20 is cat.png's size (see startServer), so the tapped first Animals sticker is
        // shown at its full size.
        assertEquals(40, image.getSWidth());
        assertEquals(20, image.getSHeight());

        display.findViewById(R.id.select).performClick();

        // Picking finishes the display screen with the chosen file. File.length gives 0 for a
        // missing file, so the check below also proves that the file exists.
        assertTrue(display.isFinishing());
        Intent picked = shadowOf(display).getResultIntent();
        assertTrue(new File(picked.getStringExtra("ImagePath")).length() > 0);
        // Robolectric does not pass results between activities built separately, so each result is
        // delivered by hand with receiveResult, in stack order: display to browse first, then
        // browse to categories.
        shadowOf(browse).receiveResult(toDisplay, Activity.RESULT_OK, picked);
        assertTrue(browse.isFinishing());
        shadowOf(categories).receiveResult(toBrowse, Activity.RESULT_OK, shadowOf(browse).getResultIntent());
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        // The image path reaches the categories screen's own result unchanged.
        assertEquals(picked.getStringExtra("ImagePath"), shadowOf(categories).getResultIntent().getStringExtra("ImagePath"));
    }

    @Test
    public void failedDownloadsShowTheErrorText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayStickerActivity.class);
        // The URL names a file that the server folder lacks. Through the proxy the request still
        // reaches StickerServer, and the test expects the failure to surface as a
        // FileNotFoundException in the error text.
        intent.putExtra("largeImageUrl", "http://stickers.example/stickers/Animals/missing.png");
        DisplayStickerActivity display = Robolectric.buildActivity(DisplayStickerActivity.class, intent).setup().get();
        waitFor(() -> display.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        String text = ((TextView) display.findViewById(R.id.textView)).getText().toString();
        assertTrue(text, text.startsWith(display.getString(R.string.error)) && text.contains("FileNotFoundException") && text.endsWith(display.getString(R.string.tryagain)));
        // The select button stays hidden, so a failed download cannot be picked.
        assertEquals(View.GONE, display.findViewById(R.id.select).getVisibility());

        // The socket takes a free port and closes with the try block, so nothing listens there and
        // the categories request fails to connect; stopServer clears the property afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Intent categoriesIntent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class);
        categoriesIntent.putExtra("packageName", "com.ZenneZo.postermaker");
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, categoriesIntent).setup().get();
        waitFor(() -> categories.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        TextView error = categories.findViewById(R.id.errorText);
        assertTrue(error.getText().toString().startsWith(categories.getString(R.string.error)));
        // With no connection, no category name may be kept, so the list must be empty.
        assertFalse(categories.categoryNames.size() > 0);
    }
}
