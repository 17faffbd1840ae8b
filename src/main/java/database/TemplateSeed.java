/*
 * Seeds the TEMPLATES table with nine built-in templates, three per category. Some of them also
 * get text rows in TEXTS and sticker rows in COMPONENTS. insert drives the order: template()
 * writes a template row and returns its row id, and the text() and sticker() calls after it attach
 * layers to that id, so a layer call must come after the template it belongs to. Templates without
 * layers are written without keeping their id.
 */
package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

/**
 * The built-in templates (FREESTYLE, SALES, SPORTS), written when the database is created. Layer
 * boxes are in pixels of a 1080-wide design.
 */
final class TemplateSeed {

    /**
     * Gradient background data stored in COLOR_DATA for Gradient templates: an orientation name,
     * two colour ints, the gradient type and a radius value.
     */
    private static final String LINEAR_BLUE_RED =
            "{\"Orient\":\"TOP_BOTTOM\",\"Color1\":-15043608,\"Color2\":-1754827,\"Type\":\"LINEAR\",\"Prog_radius\":50}";
    private static final String RADIAL_YELLOW_ORANGE =
            "{\"Orient\":\"TL_BR\",\"Color1\":-5317,\"Color2\":-1684967,\"Type\":\"RADIAL\",\"Prog_radius\":60}";

    private TemplateSeed() {
    }

    /**
     * The id variable is reused by the layer calls until the next template overwrites it. Boxes
     * are centred by their x: a text box at x 140 with width 800 spans 140 to 940, leaving 140 on
     * each side of the 1080-wide design. The first sticker, at x 390 with width 300, is centred
     * the same way.
     */
    static void insert(SQLiteDatabase db) {
        // COLOR_DATA holds a hex colour without "#" for Color templates and the gradient JSON for
        // Gradient ones; it is empty otherwise.
        long id = template(db, "free_1", "FREESTYLE", "thumb_free_1", "Color", "", "", "FF7043", "1:1", 0, "", 0);
        text(db, id, "Your Text", "Cabin-Bold.ttf", Color.WHITE, "0", 0, 140, 400, 800, 200, 0, 1);
        sticker(db, id, "stickers/sticker_01.png", 390, 650, 300, 300, 0, 2);
        id = template(db, "free_2", "FREESTYLE", "thumb_free_2", "Gradient", "", "", LINEAR_BLUE_RED, "4:5", 0, "", 0);
        text(db, id, "Hello", "Cabin-SemiBold.ttf", Color.WHITE, "0", 0, 140, 500, 800, 250, 0, 1);
        // Background and Texture templates put their image or texture name in IMAGE_NAME. This one
        // also names an overlay, with OVERLAY_ALPHA 80.
        template(db, "free_3", "FREESTYLE", "thumb_free_3", "Background", "backgrounds/bg_01.png", "", "", "1:1", 0,
                "overlay_01", 80);

        id = template(db, "sales_1", "SALES", "thumb_sales_1", "Texture", "texture_01", "100", "", "4:5", 0, "", 0);
        text(db, id, "SALE", "Cabin-Bold.ttf", 0xFFD32F2F, "text_bg_01", 0, 190, 450, 700, 300, 0, 1);
        id = template(db, "sales_2", "SALES", "thumb_sales_2", "Color", "", "", "1E88E5", "1:1", 0, "", 0);
        // ITEM_ORDER numbers run across both layer tables within one template: here the sticker is
        // 1 and the text that follows is 2.
        sticker(db, id, "stickers/sticker_02.png", 140, 140, 250, 250, 0, 1);
        // Unlike the other text rows, this one sets a BG_COLOR whose alpha byte is 0x80. sales_1
        // names a BG_DRAWABLE instead, and the rest pass "0" and 0.
        text(db, id, "50% OFF", "Cabin-Bold.ttf", 0xFFFFEB3B, "0", 0x80000000, 140, 500, 800, 250, 0, 2);
        template(db, "sales_3", "SALES", "thumb_sales_3", "Gradient", "", "", RADIAL_YELLOW_ORANGE, "1:1", 0, "", 0);

        id = template(db, "sports_1", "SPORTS", "thumb_sports_1", "Background", "backgrounds/bg_02.png", "", "", "3:4",
                0, "", 0);
        sticker(db, id, "stickers/sticker_03.png", 340, 500, 400, 400, 0, 1);
        template(db, "sports_2", "SPORTS", "thumb_sports_2", "Texture", "texture_02", "100", "", "1:1", 0, "", 0);
        id = template(db, "sports_3", "SPORTS", "thumb_sports_3", "Color", "", "", "43A047", "4:5", 0, "", 0);
        text(db, id, "GAME DAY", "Cabin-Bold.ttf", Color.WHITE, "0", 0, 140, 550, 800, 250, 0, 1);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; any layer
     * rows written after a failure then carry -1 as TEMPLATE_ID.
     */
    private static long template(SQLiteDatabase db, String name, String type, String thumb, String bgType,
                                 String imageName, String textureSize, String colorData, String ratio,
                                 int blurAlpha, String overlayName, int overlayAlpha) {
        ContentValues v = new ContentValues();
        v.put("RESOURCE_NAME", name);
        v.put("CATEGORY_TYPE", type);
        v.put("THUMB_PATH", thumb);
        v.put("BACKGROUND_TYPE", bgType);
        v.put("IMAGE_NAME", imageName);
        v.put("TEXTURE_SIZE", textureSize);
        v.put("COLOR_DATA", colorData);
        v.put("RATIO", ratio);
        v.put("BLUR_ALPHA", blurAlpha);
        v.put("OVERLAY_NAME", overlayName);
        v.put("OVERLAY_ALPHA", overlayAlpha);
        return db.insert("TEMPLATES", null, v);
    }

    /**
     * Writes one text layer row: colours are ARGB ints, and the box and rotation are stored as
     * floats in design pixels and degrees as passed.
     */
    private static void text(SQLiteDatabase db, long templateId, String text, String font, int color,
                             String bgDrawable, int bgColor, float x, float y, float w, float h, float rotation,
                             int order) {
        ContentValues v = new ContentValues();
        v.put("TEMPLATE_ID", templateId);
        v.put("TEXT", text);
        v.put("FONT_NAME", font);
        v.put("TEXT_COLOR", color);
        v.put("BG_DRAWABLE", bgDrawable);
        v.put("BG_COLOR", bgColor);
        v.put("X", x);
        v.put("Y", y);
        v.put("WIDTH", w);
        v.put("HEIGHT", h);
        v.put("ROTATION", rotation);
        v.put("ITEM_ORDER", order);
        db.insert("TEXTS", null, v);
    }

    /**
     * Writes one component row whose TYPE is always "STICKER"; STICKER_ID here is an asset path
     * under stickers/.
     */
    private static void sticker(SQLiteDatabase db, long templateId, String stickerId, float x, float y, float w,
                                float h, float rotation, int order) {
        ContentValues v = new ContentValues();
        v.put("TEMPLATE_ID", templateId);
        v.put("TYPE", "STICKER");
        v.put("STICKER_ID", stickerId);
        v.put("X", x);
        v.put("Y", y);
        v.put("WIDTH", w);
        v.put("HEIGHT", h);
        v.put("ROTATION", rotation);
        v.put("ITEM_ORDER", order);
        db.insert("COMPONENTS", null, v);
    }
}
