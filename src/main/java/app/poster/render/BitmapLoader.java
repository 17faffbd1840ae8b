/*
 * Reads a template's stickers and texts from the database into a map keyed by layer order, then
 * renders it with a PosterRenderer at the design width and a zoom chosen to fit. The task is
 * checked once, after the database reads and before the render.
 */
package app.poster.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.HashMap;

import database.Template;
import database.TemplateDatabase;
import sticker.ImageItem;
import text.TextItem;

/**
 * Draws a template with its layers through PosterRenderer, small enough to fit size x
 * maxDimension. Runs in the given task's background thread; a cancelled task gets no bitmap.
 */
public class BitmapLoader {
    /** Layer boxes are in pixels of a design this wide. */
    private static final int DESIGN_WIDTH = 1080;

    private final Context context;
    private final int size, maxDimension;
    private final AsyncTask task;

    public BitmapLoader(Context context, int size, int maxDimension, AsyncTask task) {
        this.context = context;
        this.size = size;
        this.maxDimension = maxDimension;
        this.task = task;
    }

    public Bitmap createBitmap(Template template) {
        HashMap<Integer, Object> layers = new HashMap<>();
        TemplateDatabase database = TemplateDatabase.getInstance(context);
        int id = database.getTemplateId(template.getResourceName());
        for (ImageItem item : database.getComponents(id, "STICKER")) {
            // Keys are layer orders; a text item with the same order as a sticker replaces it in
            // the map.
            layers.put(item.getOrder(), item);
        }
        for (TextItem item : database.getTextItems(id)) {
            layers.put(item.getOrder(), item);
        }
        if (task.isCancelled()) {
            return null;
        }
        // The ratio must be "width:height"; a string without ':' makes ratio[1] throw.
        String[] ratio = template.getRatio().split(":");
        float height = DESIGN_WIDTH * Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
        // zoom is the percentage of the design size that fits both limits, at least 1: ratio 4:5
        // gives height 1350, and size 540 with maxDimension 675 gives min(50, 50) = 50. The int
        // cast truncates, so 33.9 becomes 33.
        int zoom = (int) Math.max(1, Math.min(size * 100f / DESIGN_WIDTH, maxDimension * 100f / height));
        return new PosterRenderer(context, DESIGN_WIDTH, height).renderLayer(template, layers, zoom);
    }
}
