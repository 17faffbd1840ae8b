/*
 * Checks PosterRenderer's output pixel by pixel under Robolectric with native graphics. Each case
 * builds a Template and a raw HashMap of layers keyed by order, mixing TextItem and ImageItem
 * values. It then renders at a zoom percentage and either samples colours or counts exact matches.
 * The cases cover every background kind, stacking, flip, rotation, hue, text, the watermark, blur,
 * EXIF-aware crops, a missing photo and every built-in template in the database.
 */
package app.poster.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.exifinterface.media.ExifInterface;

import database.Template;
import database.TemplateDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.image.BitmapUtils;
import sticker.ImageItem;
import text.TextItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterRendererTest {

    private static final int RED = Color.RED, BLUE = Color.BLUE;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only type, image name, colour data, ratio, temp path and blur alpha vary; every other
     * constructor argument is fixed.
     */
    private static Template template(String type, String imageName, String colorData, String ratio, String tempPath,
                                     int blurAlpha) {
        return new Template("t", "", "", "", type, imageName, "100", colorData, ratio, tempPath, blurAlpha, "", 0);
    }

    /**
     * The box is always 0,0 to 100x100. Callers pass either an asset path as the id with an empty
     * path, or an empty id with a file path.
     */
    private static ImageItem sticker(String id, String path, float rotation, int opacity, int hue, int flip, int order) {
        return new ImageItem(id, path, 0, 0, 100, 100, rotation, opacity, "colored", 0, hue, flip, order);
    }

    /** A PNG file whose left half is red and right half blue. */
    private File halves(String name, int w, int h) throws Exception {
        // Saved as lossless PNG, so red and blue come back exact and most checks can use tolerance
        // 0.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(BLUE);
        Paint p = new Paint();
        p.setColor(RED);
        c.drawRect(0, 0, w / 2f, h, p);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Compares alpha, red, green and blue separately: FFFF7043 against FFFE7043 differs by 1 in
     * red and passes at tolerance 1.
     */
    private static void assertColor(int expected, int actual, int tolerance) {
        int[] shifts = {24, 16, 8, 0};
        for (int s : shifts) {
            int d = Math.abs(((expected >>> s) & 0xFF) - ((actual >>> s) & 0xFF));
            assertTrue(String.format("expected %08X got %08X", expected, actual), d <= tolerance);
        }
    }

    @Test
    public void rendersEachBackgroundKindAtTheTemplateRatio() throws Exception {
        // Base 400x500 at zoom 50: every kind comes out 200x250.
        PosterRenderer renderer = new PosterRenderer(context, 400, 500);
        // The zoom acts as a percentage of the base size, so 400x500 at 50 gives 200x250, and the
        // six-digit colour data comes back fully opaque.
        Bitmap color = renderer.renderLayer(template("Color", "", "FF7043", "4:5", "", 0), new HashMap(), 50);
        assertEquals(200, color.getWidth());
        assertEquals(250, color.getHeight());
        assertColor(0xFFFF7043, color.getPixel(100, 125), 0);

        Bitmap background = new PosterRenderer(context, 400, 500)
                .renderLayer(template("Background", "backgrounds/bg_01.png", "", "4:5", "", 0), new HashMap(), 50);
        assertEquals(250, background.getHeight());
        // The small tolerance covers rounding when the bundled image is scaled.
        assertColor(0xFFE53935, background.getPixel(100, 125), 2);

        // texture_01 is a 32 px circle tile; at 100 % and scale 0.5 the first tile spans 16 px.
        Bitmap texture = new PosterRenderer(context, 400, 500)
                .renderLayer(template("Texture", "texture_01", "", "4:5", "", 0), new HashMap(), 50);
        assertEquals(200, texture.getWidth());
        // Pixel (8,8) is the middle of the first 16 px tile, inside its circle; the corner (0,0)
        // lies outside the circle and stays transparent.
        assertColor(0xFFE53935, texture.getPixel(8, 8), 2);
        assertEquals(0, Color.alpha(texture.getPixel(0, 0)));

        // Colours go in as signed decimal ints. The samples at rows 2 and 247 sit near the top and
        // bottom edges, where Color1 and Color2 should dominate.
        String linear = "{\"Orient\":\"TOP_BOTTOM\",\"Color1\":" + BLUE + ",\"Color2\":" + RED
                + ",\"Type\":\"LINEAR\",\"Prog_radius\":50}";
        Bitmap gradient = new PosterRenderer(context, 400, 500)
                .renderLayer(template("Gradient", "", linear, "4:5", "", 0), new HashMap(), 50);
        assertEquals(250, gradient.getHeight());
        assertTrue(Color.blue(gradient.getPixel(100, 2)) > 200 && Color.red(gradient.getPixel(100, 2)) < 60);
        assertTrue(Color.red(gradient.getPixel(100, 247)) > 200 && Color.blue(gradient.getPixel(100, 247)) < 60);

        String radial = "{\"Orient\":\"TL_BR\",\"Color1\":" + BLUE + ",\"Color2\":" + RED
                + ",\"Type\":\"RADIAL\",\"Prog_radius\":50}";
        Bitmap round = new PosterRenderer(context, 400, 400)
                .renderLayer(template("Gradient", "", radial, "1:1", "", 0), new HashMap(), 50);
        // A 400x400 base at zoom 50 gives 200x200, so (100,100) is the centre, blue within 20, and
        // (2,2) is a corner that is pure red.
        assertColor(BLUE, round.getPixel(100, 100), 20);
        assertColor(RED, round.getPixel(2, 2), 0);

        // The crop keeps the right half (left 0.5, width 0.5) of the image: all blue.
        File image = halves("bg.png", 80, 100);
        // The temp path is the file path followed by four colon-separated fractions. Both edge
        // samples coming out blue shows that none of the red left half survives.
        Bitmap temp = new PosterRenderer(context, 400, 500).renderLayer(
                template("Temp_Path", "", "", "4:5", image.getPath() + ":0.5:0:0.5:1", 0), new HashMap(), 50);
        assertEquals(200, temp.getWidth());
        assertEquals(250, temp.getHeight());
        assertColor(BLUE, temp.getPixel(5, 125), 0);
        assertColor(BLUE, temp.getPixel(195, 125), 0);
    }

    @Test
    public void drawsLayersInOrderWithTheirSettingsAndTheWatermark() throws Exception {
        Template white = template("Color", "", "FFFFFF", "1:1", "", 0);
        // Fractions 0:0:1:1 keep the whole image.
        String halves = halves("layer.png", 100, 100).getPath() + ":0:0:1:1";
        HashMap layers = new HashMap();
        // Order 1 dark grey (212121) circle below order 2 green circle at half opacity.
        layers.put(2, sticker("stickers/sticker_01.png", "", 0, 50, 1, 0, 2));
        layers.put(1, sticker("stickers/sticker_03.png", "", 0, 100, 1, 0, 1));
        Bitmap out = new PosterRenderer(context, 300, 300).renderLayer(white, layers, 100);
        // The expected colour is the half-opacity green over the dark grey, with tolerance 3 for
        // blending rounding.
        assertColor(0xFF274F29, out.getPixel(50, 50), 3);

        // Flipped, the red half is on the right; turned 90 degrees, it is on top.
        HashMap flipped = new HashMap();
        // Flip 1 mirrors the image left to right. With a 100 px box at zoom 100, x 20 lies in the
        // left half and x 80 in the right.
        flipped.put(1, sticker("", halves, 0, 100, 1, 1, 1));
        out = new PosterRenderer(context, 300, 300).renderLayer(white, flipped, 100);
        assertColor(BLUE, out.getPixel(20, 50), 0);
        assertColor(RED, out.getPixel(80, 50), 0);
        HashMap turned = new HashMap();
        // The quarter turn moves the left half to the top, which matches a clockwise rotation.
        turned.put(1, sticker("", halves, 90, 100, 1, 0, 1));
        out = new PosterRenderer(context, 300, 300).renderLayer(white, turned, 100);
        assertColor(RED, out.getPixel(50, 20), 0);
        assertColor(BLUE, out.getPixel(50, 80), 0);

        // Hue 120 turns the red half green; hue 0 makes the sticker white.
        HashMap hued = new HashMap();
        // Hue 1, used in every other case, leaves colours exact; x 20 is in the originally red
        // half.
        hued.put(1, sticker("", halves, 0, 100, 120, 0, 1));
        out = new PosterRenderer(context, 300, 300).renderLayer(white, hued, 100);
        int turnedRed = out.getPixel(20, 50);
        assertTrue(Color.green(turnedRed) > 2 * Color.red(turnedRed));

        // A red text over a yellow text background, then the badge in the bottom-right corner.
        HashMap text = new HashMap();
        // A box at 0,150 sized 300x100, with no drawable and an opaque yellow background colour.
        text.put(1, new TextItem("HH", "Cabin-Bold.ttf", RED, 100, 0, 0, "C", "0", Color.YELLOW, 255,
                0, 150, 300, 100, 0, 1));
        PosterRenderer renderer = new PosterRenderer(context, 300, 300);
        out = renderer.renderLayer(white, text, 100);
        // Pixel (2,152) is inside the box near its corner, away from the centred letters, so it
        // shows pure background.
        assertColor(Color.YELLOW, out.getPixel(2, 152), 0);
        assertTrue(count(out, RED, 0, 150, 300, 250) > 100);
        // Before drawWatermark the bottom-right quarter has no pixel of the badge colour.
        // Afterwards the same bitmap has many, so the watermark draws onto the last rendered
        // bitmap.
        assertEquals(0, count(out, 0xFF6A1B9A, 150, 250, 300, 300));
        renderer.drawWatermark();
        assertTrue(count(out, 0xFF6A1B9A, 150, 250, 300, 300) > 100);
    }

    @Test
    public void textWithLineBreaksFillsItsBox() {
        Template white = template("Color", "", "FFFFFF", "1:1", "", 0);
        // Two lines, and a break at the end (an empty last line), are sized to the 300x200 box.
        for (String text : new String[]{"HH\nHH", "HH\n"}) {
            HashMap layers = new HashMap();
            // Background colour 0 is transparent, so only the red glyphs over the white template
            // are counted.
            layers.put(1, new TextItem(text, "Cabin-Bold.ttf", RED, 100, 0, 0, "C", "0", 0, 255, 0, 0, 300, 200, 0, 1));
            Bitmap out = new PosterRenderer(context, 300, 300).renderLayer(white, layers, 100);
            // More than 2000 exact red pixels in the 300x200 box shows the glyphs were sized to
            // it; the text itself serves as the failure message.
            assertTrue(text, count(out, RED, 0, 0, 300, 200) > 2000);
        }
    }

    @Test
    public void aPhotoThatIsGoneGivesAWhiteBackgroundNotTheLastOne() {
        // The file is never written, so the path points at nothing.
        Template gone = template("Temp_Path", "", "", "1:1", new File(context.getCacheDir(), "gone.png").getPath(), 0);
        PosterRenderer renderer = new PosterRenderer(context, 200, 200);
        assertColor(Color.WHITE, renderer.renderLayer(gone, new HashMap(), 100).getPixel(100, 100), 0);
        // A red Color render in between must not leak into the next fallback.
        renderer.renderLayer(template("Color", "", "FF0000", "1:1", "", 0), new HashMap(), 100);
        assertColor(Color.WHITE, renderer.renderLayer(gone, new HashMap(), 100).getPixel(100, 100), 0);
    }

    /**
     * Counts exact matches only, so antialiased edge pixels are left out.
     */
    private static int count(Bitmap b, int color, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (b.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    @Test
    public void blurSoftensTheBackgroundByItsAlpha() throws Exception {
        // The blur cases run with an Activity built by Robolectric as the context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = halves("blur.png", 200, 200);
        Bitmap sharp = new PosterRenderer(activity, 200, 200)
                .renderLayer(template("Temp_Path", "", "", "1:1", image.getPath(), 0), new HashMap(), 100);
        // x 98 is two pixels left of the red/blue boundary at 100. It is exact red when sharp and
        // a mix of both when blurred at the full alpha 255, while x 2 stays red.
        assertColor(RED, sharp.getPixel(98, 100), 0);
        Bitmap blurred = new PosterRenderer(activity, 200, 200)
                .renderLayer(template("Temp_Path", "", "", "1:1", image.getPath(), 255), new HashMap(), 100);
        int edge = blurred.getPixel(98, 100);
        assertTrue(Color.blue(edge) > 60 && Color.red(edge) > 60);
        assertColor(RED, blurred.getPixel(2, 100), 0);
    }

    @Test
    public void cropFractionsReferToTheImageTurnedByItsExif() throws Exception {
        // Stored 100x50 with orientation "rotate 90": shown 50x100 with red on top.
        File file = halves("exif.jpg", 100, 50);
        // halves wrote a PNG despite the .jpg name, so the file is decoded and recompressed as
        // JPEG before the Exif segment is added.
        Bitmap b = android.graphics.BitmapFactory.decodeFile(file.getPath());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] bytes = jpeg.toByteArray();
        // An APP1 Exif segment with one IFD entry: Orientation (0x0112), SHORT, 6 = rotate 90.
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) ExifInterface.ORIENTATION_ROTATE_90, 0, 0, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The segment goes right after the two-byte start-of-image marker, ahead of the rest
            // of the JPEG.
            out.write(bytes, 0, 2);
            out.write(app1);
            out.write(bytes, 2, bytes.length - 2);
        }
        // The fractions apply to the turned 50x100 image, so the top half is 50x50 and red;
        // tolerance 30 covers JPEG loss.
        Bitmap top = BitmapUtils.cropFromPath(file.getPath() + ":0:0:1:0.5", context);
        assertEquals(50, top.getWidth());
        assertEquals(50, top.getHeight());
        assertColor(RED, top.getPixel(25, 25), 30);
    }

    @Test
    public void everyBuiltInTemplateRendersWithItsLayers() {
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        int rendered = 0;
        // Ids are tried from 1 upward until getTemplate returns null, so the ids must be
        // contiguous for every template to be reached.
        for (int id = 1; db.getTemplate(id) != null; id++) {
            HashMap layers = new HashMap();
            ArrayList<TextItem> texts = db.getTextItems(id);
            for (TextItem t : texts) layers.put(t.getOrder(), t);
            // Texts and stickers share the order keys, so a sticker with the same order as a text
            // replaces it in the map.
            for (ImageItem s : db.getComponents(id, "STICKER")) layers.put(s.getOrder(), s);
            Template t = db.getTemplate(id);
            String[] ratio = t.getRatio().split(":");
            // Height follows the ratio with integer division: "4:5" gives 1080*5/4 = 1350, and
            // zoom 25 then expects 270x337.
            int w = 1080, h = 1080 * Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0]);
            Bitmap out = new PosterRenderer(context, w, h).renderLayer(t, layers, 25);
            assertEquals(t.getResourceName(), w / 4, out.getWidth());
            assertEquals(t.getResourceName(), h / 4, out.getHeight());
            // Each template's path must name an existing drawable, since getIdentifier returns 0
            // when none is found.
            assertTrue(t.getResourceName(), context.getResources().getIdentifier(t.getPath(), "drawable",
                    context.getPackageName()) != 0);
            rendered++;
        }
        db.close();
        // The count pins the database to exactly nine built-in templates.
        assertEquals(9, rendered);
    }
}
