/*
 * Wraps one SQLite file with four tables: TEMPLATES, their image layers in COMPONENTS, their text
 * layers in TEXTS (both linked by TEMPLATE_ID and ordered by ITEM_ORDER), and MASTER_THUMBS. Reads
 * select fixed column lists and map them by index into Template, ImageItem and TextItem. A
 * template and its layers are written in one transaction, so a failure leaves no half-written
 * template. Layers are never edited in place: an update deletes all of a template's layers and
 * inserts the new list. A second group of methods finds stored file paths from an older storage
 * layout and rewrites them one row at a time.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ZenneZo.postermaker.main.TemplateFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sticker.ImageItem;
import text.TextItem;

/**
 * The templates database: templates (built-in ones seeded on creation, and the user's), their
 * sticker and text layers, and the master thumbnails. One instance per application; callers close it
 * after use, and the next call opens it again.
 */
public class TemplateDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "templates.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file when it opens the
     * database; onCreate runs only for a new file, and a higher number makes it call onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TEMPLATES = "TEMPLATES";
    private static final String COMPONENTS = "COMPONENTS";
    private static final String TEXTS = "TEXTS";
    private static final String MASTER_THUMBS = "MASTER_THUMBS";

    /**
     * The order of these columns matters, because readTemplate reads them by index 0 to 12 into
     * the Template constructor.
     */
    private static final String TEMPLATE_COLUMNS = "RESOURCE_NAME, THUMB_PATH, FILE_PATH, PREVIEW_PATH, "
            + "BACKGROUND_TYPE, IMAGE_NAME, TEXTURE_SIZE, COLOR_DATA, RATIO, TEMP_PATH, BLUR_ALPHA, "
            + "OVERLAY_NAME, OVERLAY_ALPHA";
    /**
     * The c prefix is the COMPONENTS alias used in the join in queryComponents, and the columns
     * are read by index 0 to 12 into ImageItem.
     */
    private static final String COMPONENT_COLUMNS = "c.STICKER_ID, c.STICKER_PATH, c.X, c.Y, c.WIDTH, c.HEIGHT, "
            + "c.ROTATION, c.OPACITY, c.COLOR_TYPE, c.COLOR, c.HUE, c.FLIP_HORIZONTAL, c.ITEM_ORDER";

    /**
     * The single cached helper, so all callers share one connection pool for the file.
     */
    private static TemplateDatabase instance;

    /**
     * This is always the application context, set by getInstance, so the helper never keeps an
     * activity alive.
     */
    private final Context context;

    private TemplateDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * synchronized so that two threads cannot each build a helper at the same time. The identity
     * check builds a new helper only when the application context object differs from the cached
     * one.
     */
    public static synchronized TemplateDatabase getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TemplateDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet. SQLiteOpenHelper calls it inside a
     * transaction, so the tables and the seeded rows appear together or not at all.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // RESOURCE_NAME has no UNIQUE constraint. Lookups by name therefore take the lowest
        // TEMPLATE_ID, while deleteTemplate removes every row with that name. TEMPLATE_GROUP and
        // CATEGORY_TYPE are written and filtered on but are not part of TEMPLATE_COLUMNS.
        db.execSQL("CREATE TABLE " + TEMPLATES + " (TEMPLATE_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "RESOURCE_NAME TEXT NOT NULL, TEMPLATE_GROUP TEXT NOT NULL DEFAULT '', "
                + "CATEGORY_TYPE TEXT NOT NULL DEFAULT '', THUMB_PATH TEXT NOT NULL DEFAULT '', "
                + "FILE_PATH TEXT NOT NULL DEFAULT '', PREVIEW_PATH TEXT NOT NULL DEFAULT '', "
                + "BACKGROUND_TYPE TEXT NOT NULL DEFAULT '', IMAGE_NAME TEXT NOT NULL DEFAULT '', "
                + "TEXTURE_SIZE TEXT NOT NULL DEFAULT '', COLOR_DATA TEXT NOT NULL DEFAULT '', "
                + "RATIO TEXT NOT NULL DEFAULT '', TEMP_PATH TEXT NOT NULL DEFAULT '', "
                + "BLUR_ALPHA INTEGER NOT NULL DEFAULT 0, OVERLAY_NAME TEXT NOT NULL DEFAULT '', "
                + "OVERLAY_ALPHA INTEGER NOT NULL DEFAULT 0)");
        // TEMPLATE_ID is a plain column with no foreign key. Deleting a template does not remove
        // its layers on its own, so deleteTemplate and updateTemplate delete them explicitly.
        db.execSQL("CREATE TABLE " + COMPONENTS + " (COMPONENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "TEMPLATE_ID INTEGER NOT NULL, TYPE TEXT NOT NULL, STICKER_ID TEXT NOT NULL DEFAULT '', "
                + "STICKER_PATH TEXT NOT NULL DEFAULT '', X REAL, Y REAL, WIDTH REAL, HEIGHT REAL, "
                + "ROTATION REAL NOT NULL DEFAULT 0, OPACITY INTEGER NOT NULL DEFAULT 100, "
                + "COLOR_TYPE TEXT NOT NULL DEFAULT 'colored', COLOR INTEGER NOT NULL DEFAULT 0, "
                + "HUE INTEGER NOT NULL DEFAULT 1, FLIP_HORIZONTAL INTEGER NOT NULL DEFAULT 0, "
                + "ITEM_ORDER INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TEXTS + " (TEXT_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "TEMPLATE_ID INTEGER NOT NULL, TEXT TEXT NOT NULL DEFAULT '', FONT_NAME TEXT NOT NULL DEFAULT '', "
                + "TEXT_COLOR INTEGER NOT NULL DEFAULT -16777216, TEXT_ALPHA INTEGER NOT NULL DEFAULT 100, "
                + "SHADOW_COLOR INTEGER NOT NULL DEFAULT 0, SHADOW_RADIUS INTEGER NOT NULL DEFAULT 0, "
                + "ALIGNMENT TEXT NOT NULL DEFAULT 'C', BG_DRAWABLE TEXT NOT NULL DEFAULT '0', "
                + "BG_COLOR INTEGER NOT NULL DEFAULT 0, BG_ALPHA INTEGER NOT NULL DEFAULT 255, "
                + "X REAL, Y REAL, WIDTH REAL, HEIGHT REAL, ROTATION REAL NOT NULL DEFAULT 0, "
                + "ITEM_ORDER INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + MASTER_THUMBS + " (MASTER_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "THUMB_PATH TEXT NOT NULL DEFAULT '')");
        // The built-in templates are inserted here, once, into the new tables.
        TemplateSeed.insert(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no row has this id.
     */
    public Template getTemplate(int templateId) {
        Template template = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + TEMPLATE_COLUMNS + " FROM " + TEMPLATES
                + " WHERE TEMPLATE_ID = ?", new String[]{String.valueOf(templateId)});
        // finally closes the cursor even if reading the row throws.
        try {
            if (cursor.moveToFirst()) {
                template = readTemplate(cursor);
            }
        } finally {
            cursor.close();
        }
        return template;
    }

    /** The id of the template with this resource name, or -1 when there is none. */
    public int getTemplateId(String resourceName) {
        // When several rows share the name, ORDER BY makes the oldest one win.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT TEMPLATE_ID FROM " + TEMPLATES
                + " WHERE RESOURCE_NAME = ? ORDER BY TEMPLATE_ID", new String[]{resourceName});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** Templates of a group (USER, DRAFT or UPLOADED), oldest first. */
    public ArrayList<Template> getTemplatesByGroup(String group) {
        return queryTemplates("TEMPLATE_GROUP = ?", group);
    }

    /** Templates of a category type (FREESTYLE, SALES or SPORTS), oldest first. */
    public ArrayList<Template> getTemplatesByType(String type) {
        return queryTemplates("CATEGORY_TYPE = ?", type);
    }

    /**
     * where is pasted into the SQL and must come from this class; only value is bound as a
     * parameter. An empty result gives an empty list, never null.
     */
    private ArrayList<Template> queryTemplates(String where, String value) {
        ArrayList<Template> templates = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + TEMPLATE_COLUMNS + " FROM " + TEMPLATES
                + " WHERE " + where + " ORDER BY TEMPLATE_ID", new String[]{value});
        try {
            while (cursor.moveToNext()) {
                templates.add(readTemplate(cursor));
            }
        } finally {
            cursor.close();
        }
        return templates;
    }

    /**
     * The indexes follow TEMPLATE_COLUMNS; BLUR_ALPHA at index 10 and OVERLAY_ALPHA at index 12
     * are the only ints.
     */
    private static Template readTemplate(Cursor c) {
        return new Template(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getInt(10),
                c.getString(11), c.getInt(12));
    }

    /** The text layers of a template, in their order. */
    public ArrayList<TextItem> getTextItems(int templateId) {
        ArrayList<TextItem> items = new ArrayList<>();
        // The columns are read by index 0 to 15 into TextItem's constructor, so the select list
        // and that call must change together.
        Cursor c = getReadableDatabase().rawQuery("SELECT TEXT, FONT_NAME, TEXT_COLOR, TEXT_ALPHA, SHADOW_COLOR, "
                + "SHADOW_RADIUS, ALIGNMENT, BG_DRAWABLE, BG_COLOR, BG_ALPHA, X, Y, WIDTH, HEIGHT, ROTATION, "
                + "ITEM_ORDER FROM " + TEXTS + " WHERE TEMPLATE_ID = ? ORDER BY ITEM_ORDER",
                new String[]{String.valueOf(templateId)});
        try {
            while (c.moveToNext()) {
                items.add(new TextItem(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4),
                        c.getInt(5), c.getString(6), c.getString(7), c.getInt(8), c.getInt(9), c.getFloat(10),
                        c.getFloat(11), c.getFloat(12), c.getFloat(13), c.getFloat(14), c.getInt(15)));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** The layers of the given type (e.g. "STICKER") of a template, in their order. */
    public ArrayList<ImageItem> getComponents(int templateId, String type) {
        // type must match a TYPE value stored by insertLayers, which only ever writes "STICKER".
        return queryComponents("c.TEMPLATE_ID = ?", String.valueOf(templateId), type);
    }

    /** The layers of the given type of the templates with this resource name, in their order. */
    public ArrayList<ImageItem> getImageItems(String resourceName, String type) {
        // When several templates share the name, their layers come back merged into one list
        // ordered by ITEM_ORDER across all of them.
        return queryComponents("t.RESOURCE_NAME = ?", resourceName, type);
    }

    private ArrayList<ImageItem> queryComponents(String where, String value, String type) {
        ArrayList<ImageItem> items = new ArrayList<>();
        // The join to TEMPLATES serves the filter on t.RESOURCE_NAME. Rows with the same
        // ITEM_ORDER come back in no guaranteed order.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + COMPONENT_COLUMNS + " FROM " + COMPONENTS + " c JOIN "
                + TEMPLATES + " t ON t.TEMPLATE_ID = c.TEMPLATE_ID WHERE " + where + " AND c.TYPE = ? "
                + "ORDER BY c.ITEM_ORDER", new String[]{value, type});
        try {
            while (c.moveToNext()) {
                items.add(new ImageItem(c.getString(0), c.getString(1), c.getFloat(2), c.getFloat(3), c.getFloat(4),
                        c.getFloat(5), c.getFloat(6), c.getInt(7), c.getString(8), c.getInt(9), c.getInt(10),
                        c.getInt(11), c.getInt(12)));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Writes a template of the group (USER or DRAFT) with its layers (ImageItem stickers and
     * TextItems, bottom first: the list position is the layer order); returns its id.
     */
    public long insertTemplate(String group, Template template, List<?> layers) {
        SQLiteDatabase db = getWritableDatabase();
        // The template row and its layers commit together, so an exception inside insertLayers
        // also rolls back the template row.
        db.beginTransaction();
        try {
            long id = db.insert(TEMPLATES, null, templateValues(group, template));
            insertLayers(db, id, layers);
            // Without this mark, endTransaction would roll back everything.
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the template with this resource name: its group, its fields and its layers (as
     * insertTemplate takes them); true when there was one.
     */
    public boolean updateTemplate(String resourceName, String group, Template template, List<?> layers) {
        SQLiteDatabase db = getWritableDatabase();
        // This finds the oldest row with the name; other rows with the same name stay as they are.
        int id = getTemplateId(resourceName);
        if (id == -1) {
            return false;
        }
        String[] args = new String[]{String.valueOf(id)};
        db.beginTransaction();
        try {
            // templateValues writes RESOURCE_NAME from template as well, so an update can also
            // rename the row.
            db.update(TEMPLATES, templateValues(group, template), "TEMPLATE_ID = ?", args);
            // Old layers are removed before the new list is inserted, so ITEM_ORDER restarts at 1
            // and the number of layers may change. All of this happens in the same transaction as
            // the row update.
            db.delete(COMPONENTS, "TEMPLATE_ID = ?", args);
            db.delete(TEXTS, "TEMPLATE_ID = ?", args);
            insertLayers(db, id, layers);
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * CATEGORY_TYPE is not set here. New rows keep its empty default, and updates leave the stored
     * value unchanged. Every string getter must return a non-null value, because these columns are
     * NOT NULL.
     */
    private static ContentValues templateValues(String group, Template t) {
        ContentValues v = new ContentValues();
        v.put("RESOURCE_NAME", t.getResourceName());
        v.put("TEMPLATE_GROUP", group);
        v.put("THUMB_PATH", t.getPath());
        v.put("FILE_PATH", t.getFilePath());
        v.put("PREVIEW_PATH", t.getPreviewPath());
        v.put("BACKGROUND_TYPE", t.getType());
        v.put("IMAGE_NAME", t.getImageName());
        v.put("TEXTURE_SIZE", t.getTextureSize());
        v.put("COLOR_DATA", t.getColorData());
        v.put("RATIO", t.getRatio());
        v.put("TEMP_PATH", t.getTempPath());
        v.put("BLUR_ALPHA", t.getBlurAlpha());
        v.put("OVERLAY_NAME", t.getOverlayName());
        v.put("OVERLAY_ALPHA", t.getOverlayAlpha());
        return v;
    }

    private static void insertLayers(SQLiteDatabase db, long templateId, List<?> layers) {
        for (int i = 0; i < layers.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("TEMPLATE_ID", templateId);
            // ITEM_ORDER is the 1-based list position, shared across both tables. Example:
            // [sticker, text, sticker] stores stickers at 1 and 3 and the text at 2, so reading
            // either table back keeps the relative stacking.
            v.put("ITEM_ORDER", i + 1);
            if (layers.get(i) instanceof ImageItem) {
                ImageItem item = (ImageItem) layers.get(i);
                v.put("TYPE", "STICKER");
                v.put("STICKER_ID", item.getStickerId());
                v.put("STICKER_PATH", item.getPath());
                v.put("X", item.getX());
                v.put("Y", item.getY());
                v.put("WIDTH", item.getWidth());
                v.put("HEIGHT", item.getHeight());
                v.put("ROTATION", item.getRotation());
                v.put("OPACITY", item.getOpacity());
                v.put("COLOR_TYPE", item.getColorType());
                v.put("COLOR", item.getColor());
                v.put("HUE", item.getHue());
                v.put("FLIP_HORIZONTAL", item.getFlipHorizontal());
                db.insert(COMPONENTS, null, v);
            } else {
                TextItem item = (TextItem) layers.get(i);
                v.put("TEXT", item.getText());
                v.put("FONT_NAME", item.getFontName());
                v.put("TEXT_COLOR", item.getTextColor());
                v.put("TEXT_ALPHA", item.getTextAlpha());
                v.put("SHADOW_COLOR", item.getShadowColor());
                v.put("SHADOW_RADIUS", item.getShadowRadius());
                v.put("ALIGNMENT", item.getAlignment());
                v.put("BG_DRAWABLE", item.getBgDrawable());
                v.put("BG_COLOR", item.getBgColor());
                v.put("BG_ALPHA", item.getBgAlpha());
                v.put("X", item.getX());
                v.put("Y", item.getY());
                v.put("WIDTH", item.getWidth());
                v.put("HEIGHT", item.getHeight());
                v.put("ROTATION", item.getRotation());
                db.insert(TEXTS, null, v);
            }
        }
    }

    /** Deletes the templates with this resource name with their layers; true when one was deleted. */
    public boolean deleteTemplate(String resourceName) {
        SQLiteDatabase db = getWritableDatabase();
        // This subquery picks the layers of every template with the name. It has to run before the
        // template rows are deleted, because afterwards it would find none.
        String ofTemplate = "TEMPLATE_ID IN (SELECT TEMPLATE_ID FROM " + TEMPLATES + " WHERE RESOURCE_NAME = ?)";
        String[] args = new String[]{resourceName};
        int deleted;
        db.beginTransaction();
        try {
            db.delete(COMPONENTS, ofTemplate, args);
            db.delete(TEXTS, ofTemplate, args);
            deleted = db.delete(TEMPLATES, "RESOURCE_NAME = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // deleted counts only template rows, so a name whose rows are gone but whose stray layers
        // remain still returns false.
        return deleted > 0;
    }

    /**
     * The number of templates other than resourceName that have a layer of the image file path
     * (a layer path is the file path, optionally followed by ":" crop fields).
     */
    public int getImageCount(String resourceName, String path) {
        // Example: the path /a/b.png (8 characters) matches a layer path equal to it, or one whose
        // first 9 characters are "/a/b.png:", such as "/a/b.png:0:0:1:1". "/a/b.png2" does not
        // match. DISTINCT counts a template with two such layers only once.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(DISTINCT t.TEMPLATE_ID) FROM " + COMPONENTS
                + " c JOIN " + TEMPLATES + " t ON t.TEMPLATE_ID = c.TEMPLATE_ID WHERE t.RESOURCE_NAME <> ? "
                + "AND (c.STICKER_PATH = ? OR substr(c.STICKER_PATH, 1, ?) = ?)",
                new String[]{resourceName, path, String.valueOf(path.length() + 1), path + ":"});
        try {
            // COUNT always returns one row, so 0 means no other template uses the file.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Master thumbnails whose files are still outside the app's own folders. */
    public ArrayList<TemplateFileInfo> getMasterThumbs() {
        ArrayList<TemplateFileInfo> infos = new ArrayList<>();
        addFileInfos(infos, "SELECT MASTER_ID, THUMB_PATH FROM " + MASTER_THUMBS,
                TemplateFileInfo.FileKind.TEMPLATE_MASTER_THUMB);
        return infos;
    }

    /** Template thumbnails whose files are still outside the app's own folders. */
    public ArrayList<TemplateFileInfo> getInfoThumbs() {
        ArrayList<TemplateFileInfo> infos = new ArrayList<>();
        addFileInfos(infos, "SELECT TEMPLATE_ID, THUMB_PATH FROM " + TEMPLATES,
                TemplateFileInfo.FileKind.TEMPLATE_INFO_THUMB);
        return infos;
    }

    /** Template background images and sticker images whose files are still outside the app's own folders. */
    public ArrayList<TemplateFileInfo> getTempPaths() {
        ArrayList<TemplateFileInfo> infos = new ArrayList<>();
        // Template backgrounds and sticker layers share one list. Each entry's kind shows whether
        // its row id belongs with updateTempPath or with updateStickerPath.
        addFileInfos(infos, "SELECT TEMPLATE_ID, TEMP_PATH FROM " + TEMPLATES,
                TemplateFileInfo.FileKind.TEMPLATE_INFO_TEMP_PATH);
        addFileInfos(infos, "SELECT COMPONENT_ID, STICKER_PATH FROM " + COMPONENTS,
                TemplateFileInfo.FileKind.COMPONENT_INFO_STICKER_PATH);
        return infos;
    }

    /**
     * The sql must select the row id first and the path second. Only rows that pass needsMigration
     * become entries.
     */
    private void addFileInfos(ArrayList<TemplateFileInfo> infos, String sql, TemplateFileInfo.FileKind kind) {
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                if (needsMigration(path)) {
                    TemplateFileInfo info = new TemplateFileInfo();
                    info.setRowId(c.getInt(0));
                    info.setPath(path);
                    info.setKind(kind);
                    infos.add(info);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * A stored file path (first ":" field) of the old ("/.") or renamed ("/1") storage layout that
     * lies outside the app's own folders.
     */
    private boolean needsMigration(String path) {
        // Only the text before the first ':' counts as the file, and a null path counts as empty,
        // which the check below rejects. Example: "/storage/x/.app/b.png:0:0:1:1" is checked as
        // "/storage/x/.app/b.png".
        String file = path == null ? "" : path.split(":")[0];
        // Relative paths, such as drawable names, and absolute paths containing neither "/." nor
        // "/1" are left alone.
        if (!file.startsWith("/") || !(file.contains("/.") || file.contains("/1"))) {
            return false;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, and then only the
        // internal folder is checked.
        File external = context.getExternalFilesDir(null);
        // The parents of the files folders cover all of the app's own folders, both in internal
        // storage and in its external storage area.
        String[] ownDirs = new String[]{context.getFilesDir().getParent(),
                external == null ? null : external.getParent()};
        for (String dir : ownDirs) {
            // Adding '/' stops a sibling folder whose name merely begins with the same text from
            // counting as one of the app's own.
            if (dir != null && file.startsWith(dir + "/")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewrites one path column of one row, chosen by id; the update methods below do the same for
     * their tables.
     */
    public boolean updateMasterThumb(String path, int masterId) {
        return update(MASTER_THUMBS, "THUMB_PATH", path, "MASTER_ID", masterId);
    }

    public boolean updateTemplateThumb(String path, int templateId) {
        return update(TEMPLATES, "THUMB_PATH", path, "TEMPLATE_ID", templateId);
    }

    public boolean updateTempPath(String path, int templateId) {
        return update(TEMPLATES, "TEMP_PATH", path, "TEMPLATE_ID", templateId);
    }

    public boolean updateStickerPath(String path, int componentId) {
        return update(COMPONENTS, "STICKER_PATH", path, "COMPONENT_ID", componentId);
    }

    /**
     * table and column names come from constants in this class and are pasted in; only id is
     * bound. update returns the number of rows changed, so false means no row has that id.
     */
    private boolean update(String table, String column, String value, String idColumn, int id) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return getWritableDatabase().update(table, values, idColumn + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }
}
