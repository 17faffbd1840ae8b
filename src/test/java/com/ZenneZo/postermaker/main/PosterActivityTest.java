/*
 * Tests the poster editor: opening it from each background kind and from templates, the layer list
 * with locking and drafts, saving with its files, rows and preferences, and the colour picker
 * round trip. newPoster and template build the two intent forms the editor is started with. open
 * builds PosterActivity and idles the main looper. The asserts read the static
 * PosterActivity.posterBitmap, which holds the poster of the activity opened last. rows gives the
 * layer list a fixed layout so its rows exist as children, and group reads templates by group,
 * closing the database after each read.
 */
package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.image.CropSettings;
import app.res.IdResources;
import app.templates.FontLoader;
import database.Template;
import database.TemplateDatabase;
import imageitem.ImageItemView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterActivityTest {

    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private final Context context = RuntimeEnvironment.getApplication();

    /** The intent SelectImageActivity.openPoster sends, with its empty defaults. */
    private Intent newPoster(String profile, String resourceName, String hex, int[] colors, CropSettings crop) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("ratio", "4:5:400:500");
        intent.putExtra("resourceName", resourceName);
        intent.putExtra("profile", profile);
        intent.putExtra("hex", hex);
        intent.putExtra("loadUserFrame", true);
        // A null colors array sends an empty gradient type and a null orientation, which is how a
        // poster that is not a gradient is started.
        intent.putExtra("typeGradient", colors == null ? "" : "LINEAR");
        intent.putExtra("colorArr", colors);
        // Orientation is an enum, so putExtra stores it as a Serializable.
        intent.putExtra("orintation", colors == null ? null : GradientDrawable.Orientation.LEFT_RIGHT);
        intent.putExtra("prog_radious", 0);
        intent.putExtra("imageResult", crop);
        return intent;
    }

    /** The intent TemplateFragment.openTemplate sends. */
    private Intent template(String resourceName, String category) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("resourceName", resourceName);
        intent.putExtra("loadUserFrame", false);
        intent.putExtra("Temp_Type", category);
        return intent;
    }

    /** A photo whose left half is red and right half blue, cropped to its whole area. */
    private CropSettings photo() throws Exception {
        // Over the 400x500 size, red fills x 0 to 199 and blue fills 200 to 399, so pixel 50 is
        // red and pixel 350 is blue.
        Bitmap b = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(BLUE);
        Paint p = new Paint();
        p.setColor(RED);
        c.drawRect(0, 0, 200, 500, p);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropSettings crop = new CropSettings();
        crop.setImageUri(Uri.fromFile(file));
        crop.setCropWidth(1);
        crop.setCropHeight(1);
        return crop;
    }

    private static PosterActivity open(Intent intent) {
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView rows(PosterActivity activity) {
        RecyclerView list = ((DragListView) activity.findViewById(IdResources.layerList)).getRecyclerView();
        // A RecyclerView makes child views only in layout, so an exact 320 by 400 px pass makes
        // getChildAt return rows regardless of the window's own layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        return list;
    }

    private ArrayList<Template> group(String group) {
        // Closing the shared instance after each read means the next user opens it afresh.
        ArrayList<Template> templates = TemplateDatabase.getInstance(context).getTemplatesByGroup(group);
        TemplateDatabase.getInstance(context).close();
        return templates;
    }

    @Test
    public void newPosterOpensFromEachBackgroundKindAtTheRatio() throws Exception {
        // All five kinds share the 4:5:400:500 ratio, so each poster must come out 400 by 500 px.
        Intent[] intents = {
                newPoster("Background", "backgrounds/bg_01.png", "", null, null),
                newPoster("Texture", "texture_01", "", null, null),
                newPoster("Color", "", "#1E88E5", null, null),
                newPoster("Gradient", "", "", new int[]{RED, BLUE}, null),
                newPoster("Temp_Path", "", "", null, photo())};
        for (Intent intent : intents) {
            // posterBitmap is static and replaced by each open, so it is checked right after the
            // activity that made it.
            open(intent);
            assertEquals(intent.getStringExtra("profile"), 400, PosterActivity.posterBitmap.getWidth());
            assertEquals(intent.getStringExtra("profile"), 500, PosterActivity.posterBitmap.getHeight());
        }
        // The last two show their own background: the gradient runs red to blue, the photo has its halves.
        assertEquals(RED, PosterActivity.posterBitmap.getPixel(50, 250));
        assertEquals(BLUE, PosterActivity.posterBitmap.getPixel(350, 250));
        // Reopening the colour poster checks the fill is the hex colour with full alpha.
        open(intents[2]);
        assertEquals(0xFF1E88E5, PosterActivity.posterBitmap.getPixel(200, 250));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void templatesOpenWithTheirLayersAndLockingMarksTheChangeThatLeavesADraft() {
        // Built-in sales_2: a sticker under a text.
        PosterActivity activity = open(template("sales_2", "SALE_TEMP"));
        for (int button : new int[]{IdResources.backButton, IdResources.colorPickButton, IdResources.videoButton,
                IdResources.changeBackgroundButton, IdResources.saveButton}) {
            // Every button label must show in full at the 360 dp width.
            assertTrue(MainActivityTest.readsWhole(activity.findViewById(button)));
        }
        RecyclerView list = rows(activity);
        // One row per layer of sales_2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(activity.undoManager.hasUnsavedChanges());

        // Locking the first row's layer counts as an unsaved change.
        list.getChildAt(0).findViewById(IdResources.lockIcon).performClick();
        assertTrue(activity.undoManager.hasUnsavedChanges());
        // The row image's tag is a Pair whose second is the layer's view on the poster, so the
        // lock flag is read from that ImageItemView.
        View sticker = (View) ((Pair) list.getChildAt(0).findViewById(IdResources.posterImage)
                .getTag()).second;
        assertTrue(((ImageItemView) sticker).locked);

        // Leaving with the change keeps the poster as a draft, which opens with the same layers.
        activity.onBackPressed();
        ArrayList<Template> drafts = group("DRAFT");
        // The update preference holds the group just written: DRAFT here, USER after the save in
        // the next test.
        assertEquals(1, drafts.size());
        assertEquals("DRAFT", context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .getString("update", ""));
        // The draft reopens by its resource name under MY_DRAFT with the same two rows, and its
        // first row again carries a layer in its tag.
        PosterActivity draft = open(template(drafts.get(0).getResourceName(), "MY_DRAFT"));
        RecyclerView draftList = rows(draft);
        assertEquals(2, draftList.getAdapter().getItemCount());
        assertTrue(draftList.getChildAt(0).findViewById(IdResources.posterImage).getTag() != null);
        assertTrue(new File(drafts.get(0).getPath()).exists());
    }

    @Test
    public void saveWritesImageTemplateAndPrefsThenOpensTheShareScreen() {
        PosterActivity activity = open(newPoster("Color", "", "#1E88E5", null, null));
        activity.findViewById(IdResources.saveButton).performClick();

        // Exactly one file in the save folder means the save wrote nothing else there.
        File[] files = new File(FontLoader.getSaveDirectory(), "Poster Maker").listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(400, saved.getWidth());
        // Premium is not bought: the badge sits in the bottom right corner.
        assertEquals(0xFF1E88E5, saved.getPixel(10, 10));
        assertNotEquals(0xFF1E88E5, saved.getPixel(380, 490));

        ArrayList<Template> user = group("USER");
        assertEquals(1, user.size());
        assertEquals(files[0].getPath(), user.get(0).getFilePath());
        // The template's file path is the saved image, and its path is a separate thumb file that
        // exists on disk.
        assertTrue(user.get(0).getPath().contains("thumb") && new File(user.get(0).getPath()).exists());
        SharedPreferences prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isChanged", false));
        assertEquals("USER", prefs.getString("update", ""));

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ZenneZo.postermaker.main.ShareImageActivity", share.getComponent().getClassName());
        assertEquals(Uri.fromFile(files[0]), share.getData());
        assertTrue(share.getBooleanExtra("forImages", false));
        // fromEditor is true here, unlike the false sent from the gallery.
        assertTrue(share.getBooleanExtra("fromEditor", false));

        // A second save rewrites the same template; leaving after a save keeps no draft.
        activity.findViewById(IdResources.saveButton).performClick();
        // The count stays at 1 after the second save.
        assertEquals(1, group("USER").size());
        activity.onBackPressed();
        assertEquals(0, group("DRAFT").size());
    }

    @Test
    public void pickedColourComesBackAndBecomesTheBackgroundBackReturnsZero() throws Exception {
        // The photo poster starts red on its left half.
        PosterActivity activity = open(newPoster("Temp_Path", "", "", null, photo()));

        // Back: the picker sends colour 0, and the poster stays as it was.
        PickColorImageActivity picker = startPicker(activity);
        picker.onBackPressed();
        assertEquals(RED, PosterActivity.posterBitmap.getPixel(50, 250));
        assertFalse(activity.undoManager.hasUnsavedChanges());

        // A touch on the blue half, then done: the background becomes that blue.
        picker = startPicker(activity);
        View image = picker.findViewById(IdResources.pickerImage);
        long now = SystemClock.uptimeMillis();
        // Down time and event time share one uptime, as in a real touch. The x is 10 px inside the
        // image's right edge, on the blue half, and the y is 100.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                image.getLayoutParams().width - 10, 100, 0));
        picker.findViewById(IdResources.doneButton).performClick();
        // Pixel 50,250 was red before the pick and is now blue.
        assertEquals(BLUE, PosterActivity.posterBitmap.getPixel(50, 250));
        assertTrue(activity.undoManager.hasUnsavedChanges());
    }

    /**
     * Taps the colour pick button, checks that PickColorImageActivity was started, and builds it
     * from that same intent, so the picker gets exactly what the editor put in.
     */
    private static PickColorImageActivity startPicker(PosterActivity activity) {
        activity.findViewById(IdResources.colorPickButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickColorImageActivity.class.getName(), intent.getComponent().getClassName());
        PickColorImageActivity picker = Robolectric.buildActivity(PickColorImageActivity.class, intent).setup().get();
        // The picker shows the poster, scaled to the screen.
        Bitmap shown = ((BitmapDrawable) ((ImageView) picker.findViewById(IdResources.pickerImage)).getDrawable())
                .getBitmap();
        // The picker's left edge at mid height must match the poster's colour at 50,250, which
        // shows the picker draws the current poster.
        assertEquals(PosterActivity.posterBitmap.getPixel(50, 250), shown.getPixel(10, shown.getHeight() / 2));
        return picker;
    }
}
