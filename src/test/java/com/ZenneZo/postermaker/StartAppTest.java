/*
 * Starts the app the way the launcher does under Robolectric and checks its home screen. launch
 * finds the manifest's launcher activity from a MAIN/LAUNCHER intent and builds it through its
 * whole lifecycle. It then calls run, which advances the main looper two seconds in 20 ms steps of
 * both real time and looper clock, so that start-up work has finished. picture draws the window's
 * decor view into a bitmap and writes it as a PNG, and the test asserts on the home screen's views
 * after both. launch and run are public and static so other tests reuse them.
 */
package com.ZenneZo.postermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.res.IdResources;

/**
 * The app's start command (README, "Start"): Robolectric creates the application of the manifest,
 * this launcher starts the manifest's launcher activity as Android does, lets its main looper run,
 * and writes a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of the other tests that load the native library
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    /** Starts the activity the launcher would start and runs its main looper until its start-up work is done. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The package restriction keeps the query to this app's own activities. Only the first
        // match is used, and an empty result throws IndexOutOfBoundsException at get(0).
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        // The explicit component and FLAG_ACTIVITY_NEW_TASK make the intent the activity gets from
        // getIntent look like a launch from outside any task.
        intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> type;
        try {
            // The class name comes from the manifest. A missing class fails as a wrapped
            // ClassNotFoundException, and a class that is not an Activity fails as
            // ClassCastException from asSubclass.
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // setup drives create, start, postCreate, resume and visible, so the view hierarchy is
        // attached before the looper runs.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Two seconds covers delayed start-up posts: that is 100 steps of 20 ms, and about two
        // seconds of real time.
        run(2000);
        return activity;
    }

    /** Lets the main looper run as on a device, in 20 ms steps of real time and of clock. */
    public static void run(long millis) {
        // The loop rounds up to whole 20 ms steps. A millis of 100 gives 5 steps, 30 gives 2 steps
        // (40 ms), and 0 or less runs nothing.
        for (long t = 0; t < millis; t += 20) {
            try {
                // The real sleep gives background threads time to finish and post back, since
                // idleFor only moves the main looper's clock and runs what is due on it.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // idleFor advances the paused looper's clock by 20 ms and runs every message due by
            // then, so a message posted with a 50 ms delay runs in the third step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Renders the decor view at its current size into an ARGB_8888 bitmap and saves it as a PNG
     * named name in the target folder, relative to the working directory. That folder must already
     * exist, or FileOutputStream throws FileNotFoundException; a zero width or height makes
     * createBitmap throw.
     */
    static File picture(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startShowsTheHomeScreenAndWritesItsPicture() throws Exception {
        Activity activity = launch();
        File screen = picture(activity, "screen.png");

        assertEquals("Poster Maker", ((TextView) activity.findViewById(IdResources.j)).getText().toString());
        assertEquals("Free version", ((TextView) activity.findViewById(IdResources.m6)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.A2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(IdResources.g7).getVisibility());
        // four cards at five eighths of the 720 px screen width
        for (int card : new int[]{IdResources.s3, IdResources.y3, IdResources.r3, IdResources.o3}) {
            // xhdpi is 2 px per dp, so the 360 dp width from the qualifier is the 720 px screen,
            // and 720 * 5 / 8 = 450.
            assertEquals(450, activity.findViewById(card).getWidth());
        }
        assertTrue(activity.findViewById(IdResources.Z).isShown());
        // A non-empty file only proves the PNG was written, not what it shows.
        assertTrue(screen.length() > 0);
    }
}
