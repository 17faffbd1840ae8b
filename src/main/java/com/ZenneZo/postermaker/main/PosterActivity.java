/*
 * Runs the poster editor. onCreate builds a Template either from the picker's extras (newPoster)
 * or from the database (loadTemplate, which also fills the layer list), then makes a
 * PosterRenderer sized to the template's ratio and draws. Every edit (a drag, a new background, a
 * picked colour) replaces template or reorders layers, redraws through drawPoster and marks
 * undoManager unsaved. save renders the image, writes the PNG and calls writeTemplate, which keeps
 * savedName and savedGroup so that later saves rewrite the same row; backing out with unsaved
 * changes writes a DRAFT.
 */
package com.ZenneZo.postermaker.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import adapters.PosterItemAdapter;
import app.image.BitmapUtils;
import app.image.CropSettings;
import app.image.ExceptionLogger;
import app.poster.render.PosterRenderer;
import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.FontLoader;
import database.Template;
import database.TemplateDatabase;
import imageitem.ImageItemView;
import sticker.ImageItem;
import templates.ColorPickListener;
import text.TextItem;
import textitem.TextItemView;

/**
 * The poster editor. It opens a new poster (extras of SelectImageActivity: "ratio", "profile" and
 * its background fields, "loadUserFrame" true) or a template of the database ("resourceName",
 * "Temp_Type" = the TemplateFragment category, "loadUserFrame" false), shows it as PosterRenderer
 * draws it and lists its layers. Save writes the image into the "Poster Maker" folder and the
 * template into the database as USER, then opens the share screen; leaving with unsaved changes
 * keeps the poster as a DRAFT. Layer boxes are in pixels of a 1080-wide design.
 */
public class PosterActivity extends AppCompatActivity implements ColorPickListener {

    /** The key of a text layer's background style (TextItemView.getStyle). */
    public static final String STYLE_KEY = "background";
    /** The poster as last drawn, and the listener, for PickColorImageActivity. */
    public static Bitmap posterBitmap;
    /**
     * Both fields are static, so they keep pointing at the last editor and its bitmap after it
     * finishes, until another editor assigns them.
     */
    public static ColorPickListener colorPickListener;

    /**
     * The renderer's width and all layer boxes use this; the height follows from the ratio, so 4:5
     * gives 1350.
     */
    private static final int DESIGN_WIDTH = 1080;
    /**
     * Request code of RendererActivity, whose result carries the preview's animation and audio
     * settings.
     */
    private static final int REQUEST_PREVIEW = 701;
    /** The request of SelectImageTwoActivity, which changes the poster's background. */
    private static final int BACKGROUND_REQUEST = 1124;

    /** Knows whether the poster has changes that are not saved. */
    public static class UndoManager {
        /**
         * false in a fresh editor, so backing out without any edit writes no draft.
         */
        private boolean unsaved;

        /** Records the poster's state after a change: saved false means the change is not saved yet. */
        public void markChanged(boolean saved) {
            // Saves and drafts call this with true, which clears the flag; every edit calls it
            // with false, which sets it.
            unsaved = !saved;
        }

        public boolean hasUnsavedChanges() {
            return unsaved;
        }
    }

    public final UndoManager undoManager = new UndoManager();

    /**
     * Replaced, never changed in place: each background change builds a new Template that copies
     * the fields it keeps.
     */
    private Template template;
    /** The list's entries: Pair(Long id, ImageItemView or TextItemView), bottom layer first. */
    private final ArrayList<Pair<Long, View>> layers = new ArrayList<>();
    /**
     * Sized to DESIGN_WIDTH and the ratio's height, so it is rebuilt whenever the ratio can
     * change.
     */
    private PosterRenderer renderer;
    private ImageView posterView;
    /** The database row this editor writes (the opened user template or draft, or the one it saved), and its group. */
    private String savedName = null;
    /**
     * Both stay null until a save or until an opened MY_TEMP or MY_DRAFT sets them; a null
     * savedName makes writeTemplate insert a new row.
     */
    private String savedGroup = null;
    /** The animated preview's settings (RendererActivity), kept between its visits. */
    private int animationType = 2;
    private boolean isRawFile = true;
    /**
     * A raw resource name while isRawFile is true, matching the track AudioListFragment offers.
     */
    private String audioResId = "oldschool_drums";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activityPoster);
        posterView = findViewById(IdResources.posterView);

        Intent intent = getIntent();
        // loadUserFrame true means the extras describe a fresh poster; false means a database
        // template named by resourceName.
        if (intent.getBooleanExtra("loadUserFrame", false)) {
            template = newPoster(intent);
        } else {
            loadTemplate(intent.getStringExtra("resourceName"), intent.getStringExtra("Temp_Type"));
        }
        // loadTemplate leaves template null when the name is not in the database, and the editor
        // then closes before anything reads it.
        if (template == null) {
            finish();
            return;
        }
        // The ratio is "width:height"; for example "16:9" gives round(1080 * 9 / 16) =
        // round(607.5) = 608 pixels high.
        String[] ratio = template.getRatio().split(":");
        renderer = new PosterRenderer(this, DESIGN_WIDTH,
                Math.round(DESIGN_WIDTH * Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0])));

        DragListView layerList = findViewById(IdResources.layerList);
        layerList.setLayoutManager(new LinearLayoutManager(this));
        // The row image is the grab handle; a long press on it drags the layer to a new place.
        layerList.setAdapter(new PosterItemAdapter(this, layers, LayoutResources.posterItem,
                IdResources.posterImage, true), true);
        layerList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop in the same place changes nothing, so there is no redraw and no unsaved
                // mark; otherwise drawPoster rebuilds the layer map from layers, so the drawn
                // order follows the list.
                if (fromPosition != toPosition) {
                    drawPoster();
                    undoManager.markChanged(false);
                }
            }
        });

        findViewById(IdResources.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePoster();
            }
        });
        findViewById(IdResources.videoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });
        findViewById(IdResources.colorPickButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports back through this static field, so it must point here before
                // the picker starts.
                colorPickListener = PosterActivity.this;
                Intent picker = new Intent(PosterActivity.this, PickColorImageActivity.class);
                // "background" is the only way value that onColorPicked acts on.
                picker.putExtra("way", "background");
                picker.putExtra("visiPosition", 0);
                startActivity(picker);
            }
        });
        findViewById(IdResources.changeBackgroundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under BACKGROUND_REQUEST.
                startActivityForResult(backgroundIntent(), BACKGROUND_REQUEST);
            }
        });
        findViewById(IdResources.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The first draw, made once the renderer exists; it also fills posterBitmap, which
        // writeTemplate's thumbnail reads.
        drawPoster();
    }

    /** SelectImageTwoActivity opened on the poster's current background and size. */
    private Intent backgroundIntent() {
        // Extras use the key spellings that newPoster and the picker read, such as "orintation"
        // and "prog_radious"; renaming one side breaks the round trip.
        Intent intent = new Intent(this, SelectImageTwoActivity.class);
        intent.putExtra("loadUserFrame", true);
        intent.putExtra("ratio", template.getRatio());
        intent.putExtra("profile", template.getType());
        intent.putExtra("backgroundName", template.getImageName());
        intent.putExtra("hex", template.getColorData());
        // Gradient colour data is the JSON that newPoster writes; if it fails to parse, the error
        // is logged and the intent goes without gradient extras.
        if (template.getType().equals("Gradient")) {
            try {
                JSONObject gradient = new JSONObject(template.getColorData());
                intent.putExtra("colorArr", new int[]{gradient.getInt("Color1"), gradient.getInt("Color2")});
                intent.putExtra("orintation", GradientDrawable.Orientation.valueOf(gradient.getString("Orient")));
                intent.putExtra("typeGradient", gradient.getString("Type"));
                intent.putExtra("prog_radious", gradient.getInt("Prog_radius"));
            } catch (Exception e) {
                new ExceptionLogger().logException(e, "JSONException");
            }
        }
        return intent;
    }

    /** Takes the background and size SelectImageTwoActivity returns; the layers stay. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BACKGROUND_REQUEST && resultCode == RESULT_OK && data != null) {
            // The picker returns the colour as "color"; a new poster reads it as "hex".
            data.putExtra("hex", data.getStringExtra("color"));
            // newPoster builds a temporary Template from the result, and only its background
            // fields and ratio are used.
            Template chosen = newPoster(data);
            // The name, paths, blur and overlay come from the current template, so the poster
            // keeps its identity and effects.
            template = new Template(template.getResourceName(), template.getPath(), template.getFilePath(),
                    template.getPreviewPath(), chosen.getType(), chosen.getImageName(), chosen.getTextureSize(),
                    chosen.getColorData(), chosen.getRatio(), chosen.getTempPath(), template.getBlurAlpha(),
                    template.getOverlayName(), template.getOverlayAlpha());
            // The ratio may have changed, so the renderer is rebuilt before drawing; the layer
            // boxes are not rescaled.
            String[] ratio = template.getRatio().split(":");
            renderer = new PosterRenderer(this, DESIGN_WIDTH,
                    Math.round(DESIGN_WIDTH * Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0])));
            drawPoster();
            undoManager.markChanged(false);
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            // Missing extras keep the current values, except audioResId, which becomes null when
            // absent because getStringExtra returns null.
            animationType = data.getIntExtra("mAnimationType", animationType);
            isRawFile = data.getBooleanExtra("isRawFile", isRawFile);
            audioResId = data.getStringExtra("audioResId");
        }
    }

    /** A new poster of the ratio and background SelectImageActivity chose. */
    private Template newPoster(Intent intent) {
        // profile picks the one field that carries the background, and the others stay empty
        // strings; profile "Texture" with resourceName "texture_03" gives imageName texture_03 and
        // textureSize "100".
        String profile = intent.getStringExtra("profile");
        String resourceName = intent.getStringExtra("resourceName");
        String imageName = "", textureSize = "", colorData = "", tempPath = "";
        if (profile.equals("Background")) {
            imageName = resourceName;
        } else if (profile.equals("Texture")) {
            imageName = resourceName;
            textureSize = "100";
        } else if (profile.equals("Color")) {
            // Stored without '#', so "#FF8800" becomes "FF8800".
            colorData = intent.getStringExtra("hex").replace("#", "");
        } else if (profile.equals("Gradient")) {
            int[] colors = intent.getIntArrayExtra("colorArr");
            GradientDrawable.Orientation orientation =
                    (GradientDrawable.Orientation) intent.getSerializableExtra("orintation");
            try {
                // Builds the same JSON keys that backgroundIntent reads back; a failure is logged
                // and leaves colorData empty.
                colorData = new JSONObject().put("Orient", orientation.name()).put("Color1", colors[0])
                        .put("Color2", colors[1]).put("Type", intent.getStringExtra("typeGradient"))
                        .put("Prog_radius", intent.getIntExtra("prog_radious", 0)).toString();
            } catch (Exception e) {
                new ExceptionLogger().logException(e, "JSONException");
            }
        } else if (profile.equals("Temp_Path")) {
            // imageResult is a CropSettings, which imagePath turns into the path form the renderer
            // reads.
            tempPath = imagePath(intent.getParcelableExtra("imageResult"));
        }
        // Empty name and paths mark a poster not yet saved; blur and overlay alpha start at 0.
        return new Template("", "", "", "", profile, imageName, textureSize, colorData,
                intent.getStringExtra("ratio"), tempPath, 0, "", 0);
    }

    /**
     * The cropped photo as the renderer reads it: a file of the app's own ("path:left:top:width:height"
     * with the crop's fractions); a photo that is not a file is copied into the app's files first.
     */
    private String imagePath(CropSettings crop) {
        Uri uri = crop.getImageUri();
        String path = uri.getPath();
        // The renderer takes a file path, so any non-file Uri is first copied into a file under
        // files/images.
        if (!"file".equals(uri.getScheme())) {
            File dir = new File(getFilesDir(), "images");
            dir.mkdirs();
            // A millisecond timestamp gives each copy its own name.
            File copy = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                new ExceptionLogger().logException(e, "IOException");
            }
            path = copy.getPath();
        }
        // A crop width or height of 0 means no crop, and the bare path is returned.
        if (crop.getCropWidth() == 0 || crop.getCropHeight() == 0) {
            return path;
        }
        // With left 0.1, top 0.2, and width and height 0.5, the result is "path:0.1:0.2:0.5:0.5".
        return path + ":" + crop.getCropLeft() + ":" + crop.getCropTop() + ":" + crop.getCropWidth() + ":"
                + crop.getCropHeight();
    }

    /** A template of the database with its stickers and texts, bottom layer first. */
    private void loadTemplate(String resourceName, String category) {
        TemplateDatabase database = TemplateDatabase.getInstance(this);
        int id = database.getTemplateId(resourceName);
        // -1 means there is no such name; template stays null and onCreate finishes.
        if (id == -1) {
            database.close();
            return;
        }
        template = database.getTemplate(id);
        ArrayList<Object> items = new ArrayList<Object>(database.getComponents(id, "STICKER"));
        items.addAll(database.getTextItems(id));
        database.close();
        // Collections.sort is stable, so with equal orders stickers stay before texts, giving the
        // list bottom layer first.
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Integer.compare(order(a), order(b));
            }
        });
        for (Object item : items) {
            View view = item instanceof ImageItem ? new ImageItemView(this, (ImageItem) item)
                    : new TextItemView(this, (TextItem) item, STYLE_KEY);
            // Each view is measured to its item's own width and height in design pixels.
            layoutLayer(view, item instanceof ImageItem ? ((ImageItem) item).getWidth() : ((TextItem) item).getWidth(),
                    item instanceof ImageItem ? ((ImageItem) item).getHeight() : ((TextItem) item).getHeight());
            // The id is the position at insertion (0, 1, 2 and so on), and each id stays with its
            // view when the layer is dragged.
            layers.add(new Pair<Long, View>((long) layers.size(), view));
        }
        // Only user templates and drafts are rewritten in place; a built-in template opened here
        // saves as a new user row.
        if (category.equals("MY_TEMP") || category.equals("MY_DRAFT")) {
            savedName = resourceName;
            savedGroup = category.equals("MY_TEMP") ? "USER" : "DRAFT";
        }
    }

    private static int order(Object item) {
        return item instanceof ImageItem ? ((ImageItem) item).getOrder() : ((TextItem) item).getOrder();
    }

    /** Gives a layer view its box size, so the layer list can draw its preview. */
    private static void layoutLayer(View view, float width, float height) {
        view.measure(View.MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, (int) width, (int) height);
    }

    /** The layers as the renderer takes them: list position to ImageItem or TextItem. */
    private HashMap<Integer, Object> layerItems() {
        // Keys are the current list positions, not the items' stored order, so a drag changes the
        // drawing order; a bottom layer moved to the top gets the largest key.
        HashMap<Integer, Object> items = new HashMap<>();
        for (int i = 0; i < layers.size(); i++) {
            View view = layers.get(i).second;
            // Every entry is one of the two view types built in loadTemplate; any other view would
            // throw ClassCastException.
            items.put(i, view instanceof ImageItemView ? ((ImageItemView) view).getItem() : ((TextItemView) view).getItem());
        }
        return items;
    }

    private void drawPoster() {
        // 100 is the full design size; the result is kept in posterBitmap for the colour picker
        // and for thumbnails.
        posterBitmap = renderer.renderLayer(template, layerItems(), 100);
        posterView.setImageBitmap(posterBitmap);
    }

    /** Applies a colour picked for the poster's background; 0 (the user went back) changes nothing. */
    @Override
    public void onColorPicked(int color, String way, int visiPosition) {
        if (color == 0 || !"background".equals(way)) {
            return;
        }
        // Switches the background to a plain colour and clears the image and temp path; 0xFF3366CC
        // is stored as "3366CC" because the mask drops the alpha.
        template = new Template(template.getResourceName(), template.getPath(), template.getFilePath(),
                template.getPreviewPath(), "Color", "", "", String.format("%06X", color & 0xFFFFFF),
                template.getRatio(), "", template.getBlurAlpha(), template.getOverlayName(), template.getOverlayAlpha());
        drawPoster();
        undoManager.markChanged(false);
    }

    /**
     * Writes the image (with the badge unless premium is unlocked) into the "Poster Maker" folder
     * and the template as USER, then opens the share screen with the image.
     */
    private void savePoster() {
        // save returns null when the PNG could not be written, and then nothing opens.
        File file = save();
        if (file == null) {
            return;
        }
        Intent share = new Intent(this, ShareImageActivity.class);
        share.setData(Uri.fromFile(file));
        share.putExtra("forImages", true);
        // fromEditor true tells the share screen the image was just saved here, unlike
        // MediaGridFragment's false.
        share.putExtra("fromEditor", true);
        startActivity(share);
    }

    private boolean isPremium() {
        // Any other Application class counts as not premium, so the badge is drawn.
        return getApplication() instanceof MainApplication && ((MainApplication) getApplication()).isPremiumUnlocked();
    }

    /** Writes the image and the template as USER; null when the image could not be written. */
    private File save() {
        // Rendered again at 100 rather than reusing posterBitmap.
        Bitmap image = renderer.renderLayer(template, layerItems(), 100);
        if (!isPremium()) {
            // Without premium, the bitmap written is the one drawWatermark returns, not the plain
            // render.
            image = renderer.drawWatermark();
        }
        File folder = new File(FontLoader.getSaveDirectory(), "Poster Maker");
        folder.mkdirs();
        // A timestamp name makes each save a new file, and earlier images stay in the folder.
        File file = new File(folder, "Poster_" + System.currentTimeMillis() + ".png");
        if (!writePng(image, file)) {
            return null;
        }
        // The template row is written only after the PNG succeeds, and it stores that PNG's path.
        writeTemplate("USER", file.getPath());
        undoManager.markChanged(true);
        return file;
    }

    /** Saves the poster, then plays it in the animated preview with the settings last chosen there. */
    private void openPreview() {
        // save runs first, so savedName names a row that RendererActivity can load by id.
        if (save() == null) {
            return;
        }
        TemplateDatabase database = TemplateDatabase.getInstance(this);
        int templateId = database.getTemplateId(savedName);
        database.close();
        Intent preview = new Intent(this, RendererActivity.class);
        preview.putExtra("templateId", templateId);
        preview.putExtra("mAnimationType", animationType);
        preview.putExtra("isRawFile", isRawFile);
        preview.putExtra("audioResId", audioResId);
        // The badge shows in the video as on the image: unless premium is unlocked.
        preview.putExtra("showWithWatermark", !isPremium());
        startActivityForResult(preview, REQUEST_PREVIEW);
    }

    /**
     * Writes the template with its layers and a thumbnail as group USER or DRAFT, and sets the
     * prefs TemplatesActivity reloads by. A save rewrites the user template or draft it came from;
     * a draft rewrites only a draft.
     */
    private void writeTemplate(String group, String filePath) {
        // An opened draft saved as USER updates that row and turns it into USER; a saved USER
        // template backed out as DRAFT gets update false and inserts a new draft row, leaving the
        // user template as it was.
        boolean update = savedName != null && (group.equals("USER") || "DRAFT".equals(savedGroup));
        // A new row is named "user_" followed by the current milliseconds.
        String name = update ? savedName : "user_" + System.currentTimeMillis();
        File thumbs = new File(getFilesDir(), "thumbs");
        thumbs.mkdirs();
        File thumb = new File(thumbs, "thumb_" + name + ".png");
        // posterBitmap is the last draw: save has just refreshed it, while a draft from
        // onBackPressed uses the draw from the last edit.
        writePng(BitmapUtils.scaleBitmap(posterBitmap, 400, 400, new ExceptionLogger()), thumb);
        // Drafts pass an empty filePath because they have no image file.
        Template row = new Template(name, thumb.getPath(), filePath, "", template.getType(), template.getImageName(),
                template.getTextureSize(), template.getColorData(), template.getRatio(), template.getTempPath(),
                template.getBlurAlpha(), template.getOverlayName(), template.getOverlayAlpha());
        // Items are copied in list order, bottom first, so the database keeps the current
        // stacking.
        HashMap<Integer, Object> layerItems = layerItems();
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            items.add(layerItems.get(i));
        }
        TemplateDatabase database = TemplateDatabase.getInstance(this);
        if (update) {
            database.updateTemplate(name, group, row, items);
        } else {
            database.insertTemplate(group, row, items);
        }
        database.close();
        // Later saves now rewrite this row.
        savedName = name;
        savedGroup = group;

        SharedPreferences.Editor prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs.putBoolean("isChanged", true);
        prefs.putString("update", group);
        // commit writes synchronously, so the flags are stored before the editor goes on.
        prefs.commit();
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be encoded; try-with-resources closes
            // the stream either way, and an exception such as an unwritable folder is logged and
            // reported as false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            new ExceptionLogger().logException(e, "IOException");
            return false;
        }
    }

    /** Leaving with unsaved changes keeps the poster as a draft. */
    @Override
    public void onBackPressed() {
        if (undoManager.hasUnsavedChanges()) {
            // Drafts have no image file, hence the empty path.
            writeTemplate("DRAFT", "");
            // The flag is cleared before leaving, so the draft just written counts as saved.
            undoManager.markChanged(true);
        }
        super.onBackPressed();
    }
}
