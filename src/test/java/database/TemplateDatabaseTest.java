/*
 * Checks TemplateDatabase, obtained through getInstance, against rows inserted directly into its
 * TEMPLATES, COMPONENTS and TEXTS tables. addTemplate and addSticker write rows with fixed values
 * and return the new row ids, which the tests pass back to the query and update methods. The first
 * test covers reading a template and its ordered layers, the group and type filters, and deleting
 * a template with its layers. The second covers the migration queries, which list stored paths
 * outside the app's external files folder, and the updates that take rows off those lists.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.ZenneZo.postermaker.main.TemplateFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sticker.ImageItem;
import text.TextItem;

@RunWith(RobolectricTestRunner.class)
public class TemplateDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The returned row id becomes the TEMPLATE_ID of the layers added later. db.insert gives -1 on
     * failure, which would make later lookups find nothing.
     */
    private static int addTemplate(SQLiteDatabase db, String name, String group, String thumb, String tempPath) {
        ContentValues v = new ContentValues();
        v.put("RESOURCE_NAME", name);
        v.put("TEMPLATE_GROUP", group);
        v.put("THUMB_PATH", thumb);
        // BACKGROUND_TYPE "Temp_Path" goes with the TEMP_PATH value. Several of these values, such
        // as RATIO 4:5 and BLUR_ALPHA 120, are read back in the first test.
        v.put("BACKGROUND_TYPE", "Temp_Path");
        v.put("TEMP_PATH", tempPath);
        v.put("RATIO", "4:5");
        v.put("BLUR_ALPHA", 120);
        v.put("OVERLAY_NAME", "overlay_01");
        v.put("OVERLAY_ALPHA", 60);
        return (int) db.insert("TEMPLATES", null, v);
    }

    /**
     * Only rows with TYPE "STICKER" come back from getComponents(id, "STICKER"), and ITEM_ORDER
     * sets their order there. The returned long id is what updateStickerPath takes as the
     * component id.
     */
    private static long addSticker(SQLiteDatabase db, int templateId, String path, int order) {
        ContentValues v = new ContentValues();
        v.put("TEMPLATE_ID", templateId);
        v.put("TYPE", "STICKER");
        v.put("STICKER_PATH", path);
        v.put("X", 10.5f);
        v.put("WIDTH", 200);
        v.put("HEIGHT", 100);
        v.put("ROTATION", 45);
        v.put("OPACITY", 70);
        v.put("HUE", 200);
        v.put("FLIP_HORIZONTAL", 1);
        v.put("ITEM_ORDER", order);
        return db.insert("COMPONENTS", null, v);
    }

    @Test
    public void keepsAndReturnsTemplatesAndDeletesThemWithTheirLayers() {
        TemplateDatabase database = TemplateDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();
        int mine = addTemplate(db, "user_1", "USER", "/x/thumb.png", "/x/bg.jpg:0.1:0.2:0.5:0.5");
        int other = addTemplate(db, "user_2", "DRAFT", "/x/thumb2.png", "");
        // The layers are inserted out of order (2 before 1), so getting own.png (order 1) first
        // proves that getComponents sorts by ITEM_ORDER rather than by insertion. shared.png is
        // used by both templates, once with the four colon fields and once without, and the usage
        // counts after deletion rely on that.
        addSticker(db, mine, "/x/shared.png:0:0:1:1", 2);
        addSticker(db, mine, "/x/own.png", 1);
        addSticker(db, other, "/x/shared.png", 1);
        ContentValues text = new ContentValues();
        text.put("TEMPLATE_ID", mine);
        text.put("TEXT", "Hi");
        text.put("TEXT_COLOR", Color.GREEN);
        text.put("ITEM_ORDER", 3);
        db.insert("TEXTS", null, text);
        database.close();

        // Callers close and use it again.
        Template t = database.getTemplate(mine);
        assertEquals("user_1", t.getResourceName());
        assertEquals("/x/bg.jpg:0.1:0.2:0.5:0.5", t.getTempPath());
        assertEquals("4:5", t.getRatio());
        assertEquals(120, t.getBlurAlpha());
        assertEquals("overlay_01", t.getOverlayName());
        ArrayList<ImageItem> stickers = database.getComponents(mine, "STICKER");
        assertEquals("/x/own.png", stickers.get(0).getPath());
        // Index 1 is the order-2 shared.png row, whose fixed addSticker values come back
        // unchanged.
        assertEquals(10.5f, stickers.get(1).getX(), 0);
        assertEquals(45f, stickers.get(1).getRotation(), 0);
        assertEquals(70, stickers.get(1).getOpacity());
        assertEquals(1, stickers.get(1).getFlipHorizontal());
        ArrayList<TextItem> texts = database.getTextItems(mine);
        assertEquals("Hi", texts.get(0).getText());
        assertEquals(Color.GREEN, texts.get(0).getTextColor());
        // user_2 is DRAFT, so USER finds only user_1, and getImageItems finds both of user_1's
        // stickers by resource name. None of the rows added here are in SALES, so the three
        // templates found must already be in the database.
        assertEquals(1, database.getTemplatesByGroup("USER").size());
        assertEquals(2, database.getImageItems("user_1", "STICKER").size());
        assertEquals(3, database.getTemplatesByType("SALES").size());

        // After deleting user_1, user_2 still uses shared.png (with or without crop fields).
        assertTrue(database.deleteTemplate("user_1"));
        assertNull(database.getTemplate(mine));
        assertEquals(0, database.getComponents(mine, "STICKER").size());
        assertEquals(0, database.getTextItems(mine).size());
        // getImageCount leaves out the named template's own rows. With user_1 gone, the count of 1
        // for shared.png comes from user_2's plain path. user_2's own count is 0, and own.png had
        // no other user. The prefix /x/shared matches nothing, so paths are not matched by prefix.
        assertEquals(1, database.getImageCount("user_1", "/x/shared.png"));
        assertEquals(0, database.getImageCount("user_1", "/x/own.png"));
        assertEquals(0, database.getImageCount("user_2", "/x/shared.png"));
        assertEquals(0, database.getImageCount("user_1", "/x/shared"));
        // A second delete finds no row and reports false.
        assertFalse(database.deleteTemplate("user_1"));
        database.close();
    }

    @Test
    public void migrationListsOnlyOldLayoutFilesAndUpdatesThem() {
        TemplateDatabase database = TemplateDatabase.getInstance(context);
        SQLiteDatabase db = database.getWritableDatabase();
        // own lies inside the app's external files folder, unlike user_1's /sdcard paths, so only
        // user_1's files are listed for migration below.
        String own = context.getExternalFilesDir(null).getPath() + "/Pictures/1/thumb.png";
        int old = addTemplate(db, "user_1", "USER", "/sdcard/.Poster Maker/thumb.png",
                "/sdcard/.Poster Maker/bg.jpg:0:0:1:1");
        addTemplate(db, "user_2", "USER", own, "");
        long sticker = addSticker(db, old, "/sdcard/1Poster Maker/s.png:0:0:1:1", 1);

        ArrayList<TemplateFileInfo> thumbs = database.getInfoThumbs();
        assertEquals(1, thumbs.size());
        // getRowId is the template's row id, which the update calls below take.
        assertEquals(old, thumbs.get(0).getRowId());
        assertEquals(TemplateFileInfo.FileKind.TEMPLATE_INFO_THUMB, thumbs.get(0).getKind());
        ArrayList<TemplateFileInfo> paths = database.getTempPaths();
        // user_1's TEMP_PATH comes first and its sticker path second, so getTempPaths covers both
        // tables; user_2's TEMP_PATH is not listed.
        assertEquals(2, paths.size());
        assertEquals("/sdcard/.Poster Maker/bg.jpg:0:0:1:1", paths.get(0).getPath());
        assertEquals(TemplateFileInfo.FileKind.COMPONENT_INFO_STICKER_PATH, paths.get(1).getKind());
        assertEquals(0, database.getMasterThumbs().size());

        // Each update reports true when it changed the row. Afterwards no old path is left, so
        // both lists come back empty.
        assertTrue(database.updateStickerPath(own + ":0:0:1:1", (int) sticker));
        assertTrue(database.updateTempPath("", old));
        assertTrue(database.updateTemplateThumb(own, old));
        assertEquals(0, database.getTempPaths().size());
        assertEquals(0, database.getInfoThumbs().size());
        // The sticker path keeps its :0:0:1:1 suffix exactly as stored.
        assertEquals(own + ":0:0:1:1", database.getComponents(old, "STICKER").get(0).getPath());
        database.close();
    }
}
