/*
 * Tests the home screen's cards and the activities they start, the premium screen and status, the
 * exit dialog, and the migration of design files at start-up. open builds MainActivity as the
 * launcher would and uses StartAppTest.run to advance the main looper two seconds. click taps a
 * view, takes the intent it started, then runs 1.6 s more so the next tap falls outside the click
 * debounce. The migration tests fill TemplateDatabase with rows pointing at files in a temporary
 * folder and close it. They then start the activity, poll with waitUntil until the work is done,
 * and read the rewritten rows back with path.
 */
package com.ZenneZo.postermaker.main;

import static com.ZenneZo.postermaker.StartAppTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.text.Layout;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import app.res.IdResources;
import app.res.StringResources;
import database.TemplateDatabase;

@RunWith(RobolectricTestRunner.class)
// the sandbox of the other tests that load the native library
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * These are the two runtime permissions the designs card requests; the migration tests grant
     * them before opening the screen.
     */
    private static final String[] MEDIA = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};

    /** The home screen as the launcher starts it, its start-up work done and the click debounce past. */
    private static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        run(2000);
        return controller;
    }

    /**
     * Taps the view and returns the next intent the activity started, or null when there was none,
     * then runs 1.6 seconds. Taking the intent before the run pairs it with this tap.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        run(1600);
        return started;
    }

    /**
     * Throws NullPointerException when no view has the id and ClassCastException when the view is
     * not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachCardOpensItsScreenAndMyDesignsAsksForThePermissionFirst() {
        MainActivity activity = open().get();

        // click waits out the debounce after each tap, so all the cards can be tapped in turn on
        // one activity.
        assertEquals(SelectImageActivity.class.getName(), click(activity, IdResources.s3).getComponent().getClassName());
        assertEquals(TemplatesActivity.class.getName(), click(activity, IdResources.y3).getComponent().getClassName());

        // the system's permission request comes up, not the gallery
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(activity, IdResources.r3).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(MEDIA), Arrays.asList(request.requestedPermissions));
        // Granting first makes the permission checks pass. The result callback is then called by
        // hand with both granted, as the system dialog would report.
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both permissions granted, the result callback itself starts the gallery.
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Intent publisher = click(activity, IdResources.o3);
        assertEquals(Intent.ACTION_VIEW, publisher.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ZenneZo", publisher.getDataString());
        // the ad stand-in never has an ad, so the policy page opens
        assertEquals("http://www.appmaker.example/privacypolicy.html", click(activity, IdResources.Z).getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void premiumButtonOpensThePremiumScreenTheStatusStaysFreeUntilBoughtAndAPremiumHomeKeepsItsCards() {
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();

        activity.findViewById(IdResources.l3).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1018, started.requestCode);
        // The premium screen is built from the very intent sent. Backing out of it sets its result
        // code and intent, which are handed to the home screen as the reply.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, started.intent).setup().get();
        premium.onBackPressed();
        assertTrue(premium.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(premium).getResultCode(), shadowOf(premium).getResultIntent());
        // Pausing and resuming runs the home screen's resume path, so the status is checked after
        // both the reply and a resume.
        controller.pause().resume();

        assertEquals("Free version", text(activity.getWindow().getDecorView(), IdResources.m6));
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.C0).getVisibility());

        // bought: the banner slot goes, the bar stays at the bottom and the cards show
        ((MainApplication) activity.getApplication()).billingDataSource.recordPurchase(activity.getString(StringResources.premiumSkuPrimary));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        run(100);
        assertEquals("Premium version", text(activity.getWindow().getDecorView(), IdResources.m6));
        assertEquals(View.GONE, activity.findViewById(IdResources.C0).getVisibility());
        View bar = activity.findViewById(IdResources.F3);
        // A bottom equal to the parent's height means the bar still touches the bottom edge once
        // the banner slot is gone.
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
        for (int card : new int[]{IdResources.s3, IdResources.y3, IdResources.r3, IdResources.o3, IdResources.Z}) {
            // getGlobalVisibleRect is true only when part of the view is on screen, so every card
            // must stay visible in the premium layout.
            assertTrue(activity.findViewById(card).getGlobalVisibleRect(new Rect()));
        }
    }

    /** Whether the text view shows its whole text: lines broken between words, each within its width, all within its height. */
    static boolean readsWhole(TextView view) {
        // The looper runs first so the view's layout reflects its current text and size.
        run(100);
        Layout layout = view.getLayout();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // A break is between words only when the character just before line i is whitespace;
            // any other break split a word. Each line must also fit inside the horizontal padding:
            // in a 200 px view with 10 px padding on each side, a 185 px line fails.
            if (i > 0 && !Character.isWhitespace(layout.getText().charAt(layout.getLineStart(i) - 1))
                    || layout.getLineWidth(i) > view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight()) {
                return false;
            }
        }
        // The whole text height must fit inside the top and bottom padding, so a clipped last line
        // fails even when every line fits its width.
        return layout.getHeight() <= view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void backShowsTheExitDialogAndCancelKeepsTheApp() {
        MainActivity activity = open().get();

        // Back on the home screen opens a confirm dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit the app?", text(dialog.getWindow().getDecorView(), IdResources.J3));
        assertTrue(readsWhole(dialog.findViewById(IdResources.J3)));

        dialog.findViewById(IdResources.C7).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    // --- start-up migration ---

    private File base;

    /**
     * Creates the file at path under base, with any missing parent folders, and writes the path's
     * own bytes into it, so a moved copy can be matched to its source by content.
     */
    private File file(String path) throws Exception {
        File file = new File(base, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        return file;
    }

    /**
     * Takes column and value pairs in turn, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last column. Returns the new row id, or -1 when SQLite rejects the insert.
     */
    private static long insert(SQLiteDatabase db, String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return db.insert(table, null, values);
    }

    /**
     * Reads one column of the row whose id column equals id. With no such row, moveToFirst leaves
     * the cursor before the start and getString throws.
     */
    private static String path(String table, String column, String idColumn, long id) {
        try (Cursor c = TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query(table, new String[]{column}, idColumn + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Rows of every kind, old ("/.") and new ("/1") path forms, with and without a ":" suffix. */
    private long[] oldFiles(File master, File thumb, File background, File sticker) {
        SQLiteDatabase db = TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long masterId = insert(db, "MASTER_THUMBS", "THUMB_PATH", master.getPath());
        long templateId = insert(db, "TEMPLATES", "RESOURCE_NAME", "mine", "THUMB_PATH", thumb.getPath(),
                "TEMP_PATH", background.getPath() + ":5:9");
        long stickerId = insert(db, "COMPONENTS", "TEMPLATE_ID", String.valueOf(templateId), "TYPE", "STICKER",
                "STICKER_PATH", sticker.getPath() + ":1:2");
        // This row points at a file that is never created, in the old "/." form, to cover a
        // missing source.
        long goneId = insert(db, "TEMPLATES", "RESOURCE_NAME", "gone", "TEMP_PATH", base + "/.old/gone.png:7:7");
        // Closing ends this connection before the activity opens the database for its own work.
        TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        return new long[]{masterId, templateId, stickerId, goneId};
    }

    /**
     * Polls up to 100 times with 100 ms runs, about ten seconds of looper time, and stops once
     * done holds. It then fails the test if done still does not hold.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void migrationCopiesTheFilesRewritesTheRowsAndDeletesTheOriginals() throws Exception {
        // A fresh temporary folder per test keeps the files of one migration test out of the
        // other.
        base = Files.createTempDirectory("migration").toFile();
        File master = file(".old/master.png"), thumb = file("1new/thumb.png");
        File background = file(".old/bg.png"), sticker = file("1new/sticker.png");
        long goneMasterId = insert(TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase(),
                "MASTER_THUMBS", "THUMB_PATH", base + "/.old/gone-master.png");
        long[] ids = oldFiles(master, thumb, background, sticker);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);

        MainActivity activity = open().get();
        // The four originals are deleted only after copying, so their absence marks the end of the
        // run. The extra 500 ms gives the remaining start-up work time before the reads.
        waitUntil(() -> !master.exists() && !thumb.exists() && !background.exists() && !sticker.exists());
        run(500);

        File pictures = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Poster Maker Stickers");
        String designs = pictures + "/Mydesigns/", category = pictures + "/category1/";
        // Master thumbs and template thumbs go to Mydesigns, and backgrounds and stickers to
        // category1, both under Poster Maker Stickers in the app's external pictures folder.
        assertEquals(designs + "master.png", path("MASTER_THUMBS", "THUMB_PATH", "MASTER_ID", ids[0]));
        assertEquals(designs + "thumb.png", path("TEMPLATES", "THUMB_PATH", "TEMPLATE_ID", ids[1]));
        assertEquals(category + "bg.png:5:9", path("TEMPLATES", "TEMP_PATH", "TEMPLATE_ID", ids[1]));
        assertEquals(category + "sticker.png:1:2", path("COMPONENTS", "STICKER_PATH", "COMPONENT_ID", ids[2]));
        // an old file that is gone leaves its row empty
        assertEquals("", path("TEMPLATES", "TEMP_PATH", "TEMPLATE_ID", ids[3]));
        assertEquals("", path("MASTER_THUMBS", "THUMB_PATH", "MASTER_ID", goneMasterId));
        assertTrue(TemplateDatabase.getInstance(activity).getMasterThumbs().isEmpty());
        // The moved sticker holds the text file wrote, its own source path, so its content is the
        // original's.
        assertEquals("1new/sticker.png", new String(Files.readAllBytes(new File(category, "sticker.png").toPath())));
        // No dialog at all means the migration reported no failure.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.A2).getVisibility());
    }

    @Test
    public void oneUnreadableFileShowsTheErrorDialogWithItsReportAndDeletesNothing() throws Exception {
        base = Files.createTempDirectory("migration").toFile();
        File master = file(".old/master.png"), thumb = file("1new/thumb.png");
        File background = file(".old/bg.png"), sticker = file("1new/sticker.png");
        oldFiles(master, thumb, background, sticker);
        // a folder under a file's name: it exists but can't be read as a file (root reads any file)
        File broken = new File(base, ".old/broken.png");
        broken.mkdirs();
        SQLiteDatabase db = TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // This sticker row points at that folder, so exactly one file cannot be copied.
        insert(db, "COMPONENTS", "TEMPLATE_ID", "1", "TYPE", "STICKER", "STICKER_PATH", broken.getPath() + ":3:4");
        TemplateDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);

        MainActivity activity = open().get();
        // The error dialog's appearance marks the end of the failed run.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your designs could not all be moved", text(dialog.getWindow().getDecorView(), IdResources.s7));
        // A single failure keeps every original, including those that could be copied.
        assertTrue(master.exists() && thumb.exists() && background.exists() && sticker.exists());
        assertEquals("OK", text(dialog.getWindow().getDecorView(), IdResources.U));

        // Tapping this dialog view starts a SENDTO intent whose subject and body carry the report.
        dialog.findViewById(IdResources.K).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Poster Maker V1.7 9", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Files Migrating UnSuccessful 1"));
        // The report names the failed path without its ":3:4" suffix.
        assertTrue(body, body.contains(" DataPath " + broken.getPath() + " MigrateSuccessful false"));
        assertTrue(body, body.contains("App version: 1.7 (9)"));
    }
}
