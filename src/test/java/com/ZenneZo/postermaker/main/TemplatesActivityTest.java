/*
 * Exercises the template list screen. Its pager holds drafts on page 0, the user's designs on page
 * 1 and three built-in groups on pages 2 to 4, each a RecyclerView of thumbnails backed by
 * TemplateDatabase. Tests seed the database and files, open the activity, switch pages, and tap or
 * long-press thumbnails. They then follow the intents into PosterActivity or PremiumActivity and
 * back. AsyncTask bodies run inline, and the main looper is advanced two seconds after each step,
 * so lists are loaded and the 1.5 s click guard has passed before each assertion. The controller
 * field keeps the lifecycle of the last opened screen so tests can pause and resume it.
 */
package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import adapters.TemplateListAdapter;
import app.res.IdResources;
import app.res.StringResources;
import data.RawTemplate;
import database.Template;
import database.TemplateDatabase;
import sticker.ImageItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and overwritten on each call, so it always refers to the most recently opened
     * list.
     */
    private ActivityController<TemplatesActivity> controller;

    @Before
    public void runTasksInPlace() {
        // Each AsyncTask body runs on the calling thread when it is executed, so database loads
        // finish before the idle in open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private TemplatesActivity open() {
        controller = Robolectric.buildActivity(TemplatesActivity.class,
                new Intent(app, TemplatesActivity.class)).setup();
        idle();
        return controller.get();
    }

    /** Runs what is due and lets the 1.5 s click guard pass. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Shows a page and returns its grid. */
    private static RecyclerView page(TemplatesActivity activity, int page) {
        activity.viewPager.setCurrentItem(page, false);
        idle();
        // getFragment(page) works only after the pager has created that page, and the idle after
        // setCurrentItem makes sure it has.
        return activity.pagerAdapter.getFragment(page).getView().findViewById(IdResources.s4);
    }

    private static View thumb(RecyclerView grid, int position) {
        // findViewByPosition returns null for rows that are not laid out, so only positions
        // visible after the idle can be tapped.
        return grid.getLayoutManager().findViewByPosition(position).findViewById(IdResources.template_view);
    }

    private File file(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        // Creates an empty file. The tests only check whether such files exist, not their
        // contents.
        new FileOutputStream(file).close();
        return file;
    }

    private static Template saved(String name, String thumbPath, String filePath, String previewPath) {
        // Every saved row uses a Color profile, hex FF0000 and a 1:1 ratio. The other fields are
        // empty or zero.
        return new Template(name, thumbPath, filePath, previewPath, "Color", "", "", "FF0000", "1:1", "", 0, "", 0);
    }

    private static ImageItem sticker(String path) {
        // The path is stored as given. The delete test appends ':'-separated suffixes to some
        // paths.
        return new ImageItem("", path, 0, 0, 100, 100, 0, 100, "colored", 0, 1, 0, 1);
    }

    /** Starts the editor with the intent the list sent, as the system would. */
    private static PosterActivity editor(TemplatesActivity activity) {
        // Takes the next for-result intent off the list's queue, so it must be called right after
        // the tap that started the editor.
        PosterActivity editor = Robolectric.buildActivity(PosterActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return editor;
    }

    @Test
    public void eachTabListsItsTemplatesAndADraftLeftInTheEditor() {
        TemplatesActivity activity = open();
        for (int page = 2; page <= 4; page++) {
            // Each built-in page lists three templates. With no saved designs, page 1 has no
            // adapter at all.
            assertEquals(3, page(activity, page).getAdapter().getItemCount());
        }
        assertNull(page(activity, 1).getAdapter());

        // free_1 opened from the list, its first layer locked, left unsaved: a draft.
        thumb(page(activity, 2), 0).performClick();
        PosterActivity editor = editor(activity);
        RecyclerView layers = ((DragListView) editor.findViewById(IdResources.layerList)).getRecyclerView();
        // The layer list is measured and laid out by hand so that its first row exists as a child
        // view that can be tapped.
        layers.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layers.layout(0, 0, 320, 400);
        layers.getChildAt(0).findViewById(IdResources.lockIcon).performClick();
        editor.onBackPressed();

        // A second open builds a new activity that re-reads the database. The draft shows on page
        // 0, while page 1 stays without an adapter.
        TemplatesActivity again = open();
        assertEquals(1, page(again, 0).getAdapter().getItemCount());
        assertNull(page(again, 1).getAdapter());
    }

    @Test
    public void afterTheEditorSavesTheScreenShowsTheNewPosterWhenItResumes() {
        TemplatesActivity activity = open();
        thumb(page(activity, 2), 1).performClick();
        // The list is paused before the editor saves, in the order the system would use. On resume
        // the list must notice the save and switch to page 1.
        controller.pause();
        editor(activity).findViewById(IdResources.saveButton).performClick();

        controller.resume();
        idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(1, page(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensTheEditorAndASaleTemplateAsksForPremiumFirst() {
        TemplatesActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        thumb(page(activity, 2), 0).performClick();
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(PosterActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1124, editor.requestCode);
        assertEquals("free_1", editor.intent.getStringExtra("resourceName"));
        // The default of true means a missing extra would fail this assert, so the list must set
        // loadUserFrame to false explicitly.
        assertFalse(editor.intent.getBooleanExtra("loadUserFrame", true));
        assertEquals("FREE_TEMP", editor.intent.getStringExtra("Temp_Type"));

        RecyclerView sales = page(activity, 3);
        thumb(sales, 1).performClick();
        // Without premium, tapping the second sale item starts nothing and shows the B2 view
        // instead.
        assertNull(shadow.getNextStartedActivityForResult());
        View gate = activity.pagerAdapter.getFragment(3).getView().findViewById(IdResources.B2);
        assertEquals(View.VISIBLE, gate.getVisibility());

        gate.findViewById(IdResources.l3).performClick();
        ShadowActivity.IntentForResult premium = shadow.getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // Bought on the premium screen: the template opens on return.
        MainApplication application = (MainApplication) activity.getApplication();
        // The purchase is recorded on the application's billing source before the result comes
        // back. That is why the return hides B2 and opens sales_2 directly.
        application.billingDataSource.recordPurchase(app.getString(StringResources.premiumSkuPrimary));
        idle();
        // An OK result with an empty intent is enough. The premium state comes from billing, not
        // from the result extras.
        shadow.receiveResult(premium.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, gate.getVisibility());
        editor = shadow.getNextStartedActivityForResult();
        assertEquals("sales_2", editor.intent.getStringExtra("resourceName"));
        assertEquals("SALE_TEMP", editor.intent.getStringExtra("Temp_Type"));
    }

    @Test
    public void longPressDeleteConfirmRemovesTheDesignItsFilesAndStickersNoOtherDesignUses() throws IOException {
        File poster = file("poster.png"), preview = file("preview.png");
        File shared = file("shared.png"), own = file("own.png");
        TemplateDatabase database = TemplateDatabase.getInstance(app);
        // The preview path and the shared sticker path carry ':'-suffixes. The asserts check the
        // bare files, so deletion must match paths with the suffixes removed.
        database.insertTemplate("USER", saved("mine", file("thumb_mine.png").getPath(), poster.getPath(),
                preview.getPath() + ":0"), Arrays.asList(sticker(shared.getPath() + ":0:0:50:50"), sticker(own.getPath())));
        // "other" refers to the same shared file by its bare path, so that file must survive
        // deleting "mine".
        database.insertTemplate("USER", saved("other", file("thumb_other.png").getPath(), "", ""),
                Collections.singletonList(sticker(shared.getPath())));
        TemplatesActivity activity = open();
        RecyclerView mine = page(activity, 1);

        thumb(mine, 0).performLongClick();
        // Long press opens a dialog, and t0 in it leads to a second dialog. That dialog's J3 text
        // must be the v0 string, and L3 confirms.
        ShadowDialog.getLatestDialog().findViewById(IdResources.t0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(StringResources.v0), ((TextView) confirm.findViewById(IdResources.J3)).getText().toString());
        confirm.findViewById(IdResources.L3).performClick();
        idle();

        // One of the two designs is gone, and "other" remains in the list.
        assertEquals(1, mine.getAdapter().getItemCount());
        // getTemplateId returns -1 once the name no longer exists.
        assertEquals(-1, database.getTemplateId("mine"));
        assertFalse(poster.exists() || preview.exists() || own.exists());
        assertTrue(shared.exists());
    }

    @Test
    public void builtInDesignsOfferNoOptionsAndHintsShowForNoOrFewOwnDesigns() throws IOException {
        TemplateDatabase.getInstance(app).insertTemplate("USER", saved("mine", file("thumb_mine.png").getPath(), "", ""),
                Collections.<Object>emptyList());
        TemplatesActivity activity = open();
        // With no drafts, page 0 shows its hint with the d string. With a single design, page 1
        // shows the a string.
        assertEquals(app.getString(StringResources.d), hint(activity, 0));
        // Page 1 is shown first so its fragment exists before hint() reads it.
        page(activity, 1);
        assertEquals(app.getString(StringResources.a), hint(activity, 1));

        RecyclerView free = page(activity, 2);
        // Built-in pages keep W2 hidden, and a long press there opens no dialog.
        assertEquals(View.GONE, activity.pagerAdapter.getFragment(2).getView().findViewById(IdResources.W2).getVisibility());
        thumb(free, 0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String hint(TemplatesActivity activity, int page) {
        View view = activity.pagerAdapter.getFragment(page).getView();
        // W2 must be visible before Q6 is read, so every call also checks that the hint is shown.
        assertEquals(View.VISIBLE, view.findViewById(IdResources.W2).getVisibility());
        return ((TextView) view.findViewById(IdResources.Q6)).getText().toString();
    }

    @Test
    public void aChangedListReloadsOnResumeEvenWhenItEmptied() throws IOException {
        TemplateDatabase database = TemplateDatabase.getInstance(app);
        database.insertTemplate("DRAFT", saved("draft", file("thumb_draft.png").getPath(), "", ""),
                Collections.<Object>emptyList());
        TemplatesActivity activity = open();
        assertEquals(1, page(activity, 0).getAdapter().getItemCount());

        database.deleteTemplate("draft");
        // The row is deleted behind the open list. isChanged together with update DRAFT is what
        // tells the list to reload the draft page on resume.
        app.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putBoolean("isChanged", true).putString("update", "DRAFT").commit();
        controller.pause().resume();
        idle();
        // The reload happens even though the page is now empty. The pager goes to page 0, the hint
        // returns, and isChanged is cleared afterwards.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(0, page(activity, 0).getAdapter().getItemCount());
        assertEquals(app.getString(StringResources.d), hint(activity, 0));
        assertFalse(app.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getBoolean("isChanged", true));
    }

    @Test
    public void aRawSavedDesignIsDrawnFromItsTemplate() throws IOException {
        File raw = new File(app.getFilesDir(), "design.raw");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(raw))) {
            // A default RawTemplate is serialised with ObjectOutputStream and stored as the
            // design's thumbnail path, so the list must read the object rather than load an image
            // file.
            out.writeObject(new RawTemplate());
        }
        TemplateDatabase.getInstance(app).insertTemplate("USER", saved("design", raw.getPath(), "", ""),
                Collections.<Object>emptyList());
        TemplatesActivity activity = open();
        View view = thumb(page(activity, 1), 0);

        // The thumbnail is an ImageView holding a BitmapDrawable rendered from that object, and
        // its centre pixel is sampled.
        Bitmap drawn = ((BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }
}
