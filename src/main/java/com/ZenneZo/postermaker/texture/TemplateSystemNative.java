/*
 * Turns one stored template into a sequence of textured components held by a native renderer, and
 * then drives that renderer's surface and frame drawing. The constructor creates the native object
 * and calls loadTemplate. loadTemplate reads the template, its text items and its stickers from
 * the database, and scales them from design size to target size. It then renders the background,
 * each item and the optional watermark to bitmaps, and passes each one through drawComponent. The
 * shared offset field gives each item its start time, and completedSteps against totalSteps drives
 * the progress listener. Failures during construction are stored in flags rather than thrown, so
 * callers check isSucceeded before calling drawFrame, the surface methods or destroy.
 */
package com.ZenneZo.postermaker.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import app.filter.BlurOptions;
import blur.BlurProcessor;

import com.ZenneZo.postermaker.main.JniUtils;

import database.Template;
import database.TemplateDatabase;

import graphics.ColorUtils2;

import app.image.BitmapUtils;
import app.image.ExceptionLogger;
import app.image.ProgressEffects;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import listener.ProgressListener;

import org.json.JSONObject;

import sticker.ColorFilters;
import sticker.ImageItem;

import app.templates.FontLoader;

import text.TextItem;

import utils.AppInfo;

/**
 * Builds native components for a template: first the background, then the items in ascending
 * order, then the watermark when showWatermark is set. Each component is rendered to a bitmap and then
 * passed to the native object.
 */
public class TemplateSystemNative {
    private ProgressListener listener;
    private Context context;
    /**
     * Returned by CreateObjectNative and passed to every native call below. It stays 0 if creation
     * throws.
     */
    private long nativeHandle = 0;
    private int templateId;
    private float designWidth, designHeight, targetWidth, targetHeight;
    /**
     * Start time of the next item component. Each sticker or text item advances it by its
     * duration, and getDuration derives the total length from it.
     */
    private float offset=0f;
    private float textDuration=1.0f;
    private float stickerDuration=0.5f;
    private int animationType = 1;
    /**
     * Progress counters: totalSteps is set in loadTemplate before anything is drawn, and
     * completedSteps grows by one in reportProgress for each drawComponent call.
     */
    int totalSteps=0;
    int completedSteps=0;
    /**
     * These four fields are written only by the constructor's catch block and read back through
     * the getters at the end of the class.
     */
    private Throwable error=null;
    private boolean succeeded = true;
    private boolean linkFailed = false;
    private boolean memoryFailed = false;

    static {
        // Runs once when the class initialises, before any of the native methods below can be
        // called.
        System.loadLibrary("native-lib2");
    }

    private native long CreateObjectNative(Context context);
    private native void SetAnimationTypeNative(long ptr, int type);
    private native void DrawFrameNative(long ptr, float maxDuration);
    private native void DeleteObjectNative(long ptr);
    private native void SurfaceCreatedNative(long ptr);
    private native void SurfaceChangedNative(long ptr, int w, int h);
    /**
     * Receives coordinates already normalised by drawComponent, an angle in radians and the
     * average colour of the texture. Duration and offset are times in the same units as the offset
     * field.
     */
    private native void CreatePVComponent(long ptr, float x, float y, float width, float height, float angle, int color,
                                          float duration, float offset, int type);
    private native void CreateWatermarkComponent(long ptr, float x, float y, float width, float height, float angle, int color,
                                                 float duration, float offset, int type);
    private static native int[] getVideoRecorderParamsJNI(Context context);

    /**
     * Catches every Error and Exception, so construction itself does not throw for these; the
     * outcome must be read from isSucceeded, isLinkFailed, isMemoryFailed and getError.
     */
    public TemplateSystemNative(Context context, int templateId, float designWidth, float designHeight, float targetWidth, float targetHeight, int animType,
                                boolean showWatermark, ProgressListener progressListener){
        this.listener = progressListener;
        this.context = context;
        try {
            // Must come before loadTemplate, because every drawComponent call made while loading
            // passes nativeHandle to the native side.
            nativeHandle = CreateObjectNative(context);
            this.templateId = templateId;
            this.designWidth = designWidth;
            this.designHeight = designHeight;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.animationType = animType;
            loadTemplate(context, templateId, designWidth, designHeight, targetWidth, targetHeight, showWatermark);
        }
        catch (Error | Exception e) {
            error = e;
            new ExceptionLogger().logException(e,"Error | Exception");
            succeeded =false;
            // A native method that cannot be bound to the loaded library surfaces here as
            // UnsatisfiedLinkError.
            if (e instanceof UnsatisfiedLinkError) {
                linkFailed = true;
            }
            if (e instanceof OutOfMemoryError) {
                memoryFailed = true;
            }
        }
    }

    /**
     * Components already built keep the type they were created with; the field only affects
     * components created later, while the native call updates the renderer itself.
     */
    public void setAnimationType(int animationType) {
        this.animationType = animationType;
        SetAnimationTypeNative(nativeHandle, animationType);
    }

    // binary search for the largest text size that still fits; m keeps the last accepted size
    private int searchTextSize(int minSize, int maxSize, String text, RectF aabb, TextPaint paint) {
        // Searches sizes from minSize to maxSize - 1. If that range is empty, minSize is
        // returned unchanged.
        int h = maxSize - 1;
        int l = minSize;
        int m = minSize;
        // checkTextFits returns only 1 or -1, never 0, so the break branch is not reached and the
        // loop runs until l passes h. After a rejection m holds h; after an acceptance it holds
        // the low bound from before that step. For example, 10 to 1000 first probes 504; if 504
        // fits, m becomes 10 and the search continues from 505.
        while(l <= h) {
            m = (l + h) >>> 1;
            int fitResult = checkTextFits(m, text, aabb, paint);
            if(fitResult < 0) {
                int next = m + 1;
                m = l;
                l = next;
            }
            else if(fitResult > 0) {
                h = m - 1;
                m = h;
            }
            else {
                break;
            }
        }
        return m;
    }

    /**
     * Called by renderText with the range 10 to 1000.
     */
    private int findTextSize(int minSize, int maxSize, String text, RectF aabb, TextPaint paint) {
        return searchTextSize(minSize, maxSize, text, aabb, paint);
    }
    /**
     * Mutates each item in place: position and size are multiplied by the horizontal and vertical
     * scales, and the size is truncated to int. For example, with scaleW 0.5, x 200 becomes 100
     * and width 301 becomes 150. Any Error is logged and rethrown, which stops the remaining
     * items.
     */
    public void scaleAndDrawItems(HashMap sortedItemMap, float outWidth, float outHeight, float scaleW, float scaleH) {
        if (sortedItemMap.size() == 0)
            return;
        List keys=new ArrayList<>(sortedItemMap.keySet());
        // Keys are the items' order values, so sorting them draws lower orders first, and they
        // also receive earlier offsets and so appear earlier in time.
        Collections.sort(keys);
        for(int i=0; i<keys.size(); i++)
        {
            try {
                Object item = sortedItemMap.get(keys.get(i));

                if (item instanceof ImageItem) {
                    ImageItem imageItem = (ImageItem) item;
                    float width = imageItem.getWidth();
                    float height = imageItem.getHeight();
                    imageItem.setX(imageItem.getX() * scaleW);//x
                    imageItem.setY(imageItem.getY() * scaleH); //y
                    imageItem.setWidth((int) (width * scaleW));
                    imageItem.setHeight((int) (height * scaleH));
                    drawImageItem(imageItem, outWidth, outHeight, scaleW);
                } else {
                    // Anything that is not an ImageItem is cast to TextItem; the map is filled
                    // only with these two types in loadTemplate.
                    TextItem textItem = (TextItem) item;
                    float width = textItem.getWidth();
                    float height = textItem.getHeight();
                    textItem.setX(textItem.getX() * scaleW);//x
                    textItem.setY(textItem.getY() * scaleH); //y
                    textItem.setWidth((int) (width * scaleW));
                    textItem.setHeight((int) (height * scaleH));
                    // The shadow radius follows the horizontal scale only.
                    textItem.setShadowRadius((int) (textItem.getShadowRadius() * scaleW));
                    drawTextItem(textItem, outWidth, outHeight, scaleW, scaleH);
                }
            }
            catch (Error er){
                new ExceptionLogger().logException(er,"OutOfMemoryError");
                er.printStackTrace();
                throw er;
            }
        }
    }

    /**
     * Lays the text out at the box width with font padding included, then measures the layout
     * height and the widest line. Returns 1 when the text breaks inside a word or does not fit
     * inside aabb, and -1 when it fits. As a side effect it leaves the paint set to textSize.
     */
    public int checkTextFits(int textSize, String text, RectF aabb, TextPaint paint) {
        paint.setTextSize(textSize);
        RectF textBounds = new RectF();
        float width = aabb.width();
        int maxWidth = -1;
        StaticLayout layout = new StaticLayout(text, paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        textBounds.bottom = layout.getHeight();
        int count = layout.getLineCount();
        for(int line = 0; line < count; ++line) {
            int textEnd = layout.getLineEnd(line);
            // A line that ends inside a word counts as not fitting, so only sizes whose lines
            // break after a space or hyphen, or at a line break of the text, are accepted. The
            // line < count - 1, textEnd > 0 and line-break checks keep both charAt calls inside the
            // text.
            if(line < count - 1 && textEnd > 0 && text.charAt(textEnd - 1) != '\n' && !this.isWordBreak(text.charAt(textEnd - 1), text.charAt(textEnd))) {
                return 1;
            }

            // Each line's left and right edges are truncated to int separately before subtracting.
            if(maxWidth < layout.getLineRight(line) - layout.getLineLeft(line)) {
                maxWidth = (int)layout.getLineRight(line) - (int)layout.getLineLeft(line);
            }
        }
        textBounds.right = maxWidth;
        // Places the measured bounds at the origin, so aabb must also start at the origin for the
        // containment test to compare sizes only.
        textBounds.offsetTo(0.0f, 0.0f);
        return !aabb.contains(textBounds)?1:-1;
    }

    /**
     * Only the character that ends the line is tested.
     */
    public boolean isWordBreak(char current, char next) {
        return current == ' ' || current == '-';
    }

    /**
     * Loads the sticker bitmap, fits it inside the item's box while keeping its aspect ratio, and
     * bakes opacity, colour filter and flip into a new bitmap of the box size. That bitmap is sent
     * as one component lasting stickerDuration.
     */
    private void drawImageItem(ImageItem sticker, float outWidth, float outHeight, float scale) {
        final String stickerId = sticker.getStickerId();
        final String stickerPath = sticker.getPath();
        float x = sticker.getX();
        float y = sticker.getY();
        float width = sticker.getWidth();
        float height = sticker.getHeight();
        Bitmap stickerBitmap = null;
        try{
            // An empty path means the sticker is a packaged resource identified by stickerId.
            // Otherwise the path is read and cropped by BitmapUtils.
            if(stickerPath.equals(""))
            {
                byte []stickerData = JniUtils.decryptResourceJNI(context, stickerId);
                BitmapFactory.Options options = new BitmapFactory.Options();
                stickerBitmap = BitmapFactory.decodeByteArray(stickerData, 0, stickerData.length, options);
            }
            else {
                stickerBitmap = BitmapUtils.cropFromPath(stickerPath, context);
            }

            if (stickerBitmap == null) {
                // A missing bitmap adds no component, no progress step and no time to offset.
                return;
            }
            if(!stickerBitmap.isMutable()) {
                // The bitmap is copied into a mutable one when the decoded bitmap is immutable.
                stickerBitmap = stickerBitmap.copy(stickerBitmap.getConfig(), true);
            }
            // wratio is the bitmap's width over height; h is the height it would need at the full
            // box width, and w is the width it would need at the full box height. For example, a
            // 200x100 bitmap in a 300x300 box gives h = 150, so y moves down by 75 and the height
            // becomes 150.
            float wratio = (float)stickerBitmap.getWidth()/stickerBitmap.getHeight();
            float h=width/wratio;
            float w=height*wratio;
            if(width<=width && h<=height)
            {
                //get y
                y += (height - h)/2;
                height = h;
            }
            else if(w<=width && height<=height)
            {
                //get x
                x += (width - w)/2;
                width = w;
            }
            // Sizes that truncate to zero skip the item, just as a null bitmap does above.
            if( (int)width<=0 || (int)height<=0)
                return;

            stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, (int) width, (int) height, true);

            Paint paint = new Paint();

            // Opacity is a percentage; for example, 50 gives round(127.5) = 128.
            int alpha = Math.round(255 * (sticker.getOpacity() / 100.0f));
            paint.setAlpha(alpha);

            ColorFilter eqFilter=null;
            if(sticker.getColorType().equals("white"))//change bitmap color
            {
                // LightingColorFilter with a multiplier of 0 replaces every pixel's RGB with the
                // given colour while keeping its alpha, which tints the sticker as a flat
                // silhouette. A colour of 0 leaves it untouched.
                if(sticker.getColor()!=0)
                    eqFilter = new LightingColorFilter(0, sticker.getColor());
            }
            else {
                // Hue 0 makes the sticker white, 360 makes it black, and hues from 1 through 5
                // apply no filter; any other hue goes through ColorFilters.forHue.
                if (sticker.getHue() == 0)
                    eqFilter = new LightingColorFilter(0, Color.WHITE);
                else if (sticker.getHue() == 360)
                    eqFilter = new LightingColorFilter(0, Color.BLACK);
                else if (sticker.getHue() < 1 || sticker.getHue() > 5) {
                    eqFilter = ColorFilters.forHue(sticker.getHue());
                }
            }
            if(eqFilter!=null)
                paint.setColorFilter(eqFilter);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // The flip mirrors around the centre of the scaled bitmap, so the result stays within
            // the box.
            int px = (int) width /2;
            int py = (int) height /2;
            Matrix matrix = new Matrix();
            if(sticker.getFlipHorizontal()!=0)
                matrix.preScale(-1.0f, 1.0f, px, py);

            // Drawing into a fresh bitmap with the paint makes the alpha and colour filter part of
            // the pixels that reach the native side.
            Bitmap out = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(stickerBitmap, matrix, paint);

            // A sticker lasts stickerDuration (0.5), and the next component starts that much later.
            // Text items use textDuration (1.0) for both.
            drawComponent(x, y, width, height, sticker.getRotation(), out, outWidth, outHeight, stickerDuration, offset, animationType, false);
            offset += stickerDuration;
            // Only the scaled source is recycled; out is handed on to drawComponent.
            stickerBitmap.recycle();
        }
        catch (Error err) {
            new ExceptionLogger().logException(err,"OutOfMemoryError");
            err.printStackTrace();
            throw err;
        }
    }

    /**
     * Composes the item's background and its rendered text into one bitmap of the item's scaled
     * size, sends it as a component lasting textDuration, and advances offset by the same amount.
     */
    private void drawTextItem(TextItem textItem, float outWidth, float outHeight, float scaleW, float scaleH) {
        float x = textItem.getX();
        float y = textItem.getY();
        float width = textItem.getWidth();
        float height = textItem.getHeight();
        if((int)width<=0 || (int)height<=0)
            return;
        // Starts at the origin, as checkTextFits requires for its containment test.
        Rect aabb = new Rect(0, 0, (int)width, (int)height);

        try {
            Bitmap textBitmap = renderText(textItem, aabb, scaleW);
            Bitmap result = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            Canvas resultCanvas = new Canvas(result);

            Paint bgPaint = new Paint();
            if (textItem.getBgColor() != 0) {
                bgPaint.setColor(textItem.getBgColor());
            } else {
                bgPaint.setColor(Color.TRANSPARENT);
            }
            bgPaint.setAntiAlias(true);
            bgPaint.setFilterBitmap(true);

            resultCanvas.translate(0, 0);
            //////////draw background
            bgPaint.setAlpha(textItem.getBgAlpha());
            // The value "0" means no tile; any other value is looked up as a drawable name in this
            // package. The tile is then repeated across the already scaled item size.
            if(!textItem.getBgDrawable().equals("0")) {//draw tiled image
                int resId = context.getResources().getIdentifier(textItem.getBgDrawable(), "drawable", context.getPackageName());
                Bitmap bkBitmap = createTiledBitmap(context, resId, textItem.getWidth(), textItem.getHeight(), scaleW, scaleH);
                resultCanvas.drawBitmap(bkBitmap, 0, 0, bgPaint);
                bkBitmap.recycle();
            }
            else if (textItem.getBgColor() != 0) //draw solid color
                resultCanvas.drawPaint(bgPaint);

            //draw text
            Paint paint= new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            resultCanvas.drawBitmap(textBitmap, 0, 0, paint);

            drawComponent(x, y, width, height, textItem.getRotation(), result, outWidth, outHeight, textDuration, offset, animationType, false);

            offset += textDuration;
            textBitmap.recycle();
        }
        catch (Error er){
            new ExceptionLogger().logException(er,"OutOfMemoryError");
            er.printStackTrace();
            throw er;
        }
    }
    /**
     * Renders the item's text into a bitmap of the box size: it chooses the typeface, searches for
     * the text size, applies colour, alpha and shadow, and lays out with the item's alignment. The
     * layout is centred vertically in the box.
     */
    private Bitmap renderText(TextItem textItem, Rect aabb, float scale) {
        String text = textItem.getText();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = this.context.getResources().getDisplayMetrics().density;

        try {
            if (textItem.getFontName().equals("default") || textItem.getFontName().equals("")) {
                textPaint.setTypeface(Typeface.DEFAULT);
            } else {
                textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), textItem.getFontName()));
            }
        } catch (Exception e) { new ExceptionLogger().logException(e, "Exception");
            // If loading the typeface throws, the error is logged and the paint keeps its default
            // typeface. The RectF puts width and height into the right and bottom slots, which
            // equals the box because aabb starts at 0,0.
            e.printStackTrace(); } textPaint.setTextSize(findTextSize(10 , 1000 , text , new RectF(aabb.left, aabb.top, aabb.width(), aabb.height()), textPaint));
        //Set Text Color
        textPaint.setColor(textItem.getTextColor());
        // Text alpha is a percentage, converted the same way as sticker opacity.
        int alpha =  Math.round(255 * (textItem.getTextAlpha() / 100f));
        textPaint.setAlpha(alpha);
        // The shadow takes the text's alpha, so it fades with the text. Its radius was scaled with
        // the item in scaleAndDrawItems.
        int shadowColor = ColorUtils.setAlphaComponent(textItem.getShadowColor(), alpha);
        textPaint.setShadowLayer(textItem.getShadowRadius(), 0, 0, shadowColor);
        StaticLayout myStaticLayout;
        //set Text Alignment
        if(textItem.getAlignment() == null) {
            myStaticLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
        }
        else if(textItem.getAlignment().equals("L")) {
            myStaticLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        }
        else if(textItem.getAlignment().equals("R")) {
            myStaticLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0, true);
        }
        else {
            myStaticLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(aabb.width(), aabb.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // The subtraction is done on ints before conversion, so odd differences round toward
            // zero. For example, a 100 px box and a 57 px layout give 21. A layout taller than the
            // box gives a negative value, and its overflow is clipped by the bitmap.
            float verticalPadding = (aabb.height()-myStaticLayout.getHeight())/2;
            float textOffsetXinFrame = aabb.left;

            Log.e("SL Padding", myStaticLayout.getText() + " Top Padding: "+myStaticLayout.getTopPadding());
            Log.e("SL Padding", myStaticLayout.getText() + " Bottom Padding: "+myStaticLayout.getBottomPadding());
            Log.e("SL Width", myStaticLayout.getText() + " Width: "+myStaticLayout.getWidth());
            Log.e("SL Height", myStaticLayout.getText() + " Height(With Padding): "+myStaticLayout.getHeight());
            Log.e("SL Height", myStaticLayout.getText() + " Height(Without Padding): "+(myStaticLayout.getHeight() - (Math.abs(myStaticLayout.getTopPadding())+Math.abs(myStaticLayout.getBottomPadding()))));
            canvas.translate(textOffsetXinFrame, verticalPadding);

            myStaticLayout.draw(canvas);

            StaticLayout unpaddedLayout;
            if(textItem.getAlignment()== null) {
                unpaddedLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0 , false);
            }
            else if(textItem.getAlignment().equals("L")) {
                unpaddedLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
            }
            else if(textItem.getAlignment().equals("R")) {
                unpaddedLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0, false);
            }
            else {
                unpaddedLayout = new StaticLayout(text, textPaint, aabb.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
            }
            Log.e("SL Height", unpaddedLayout.getText() + " Height1(Without Padding): "+ unpaddedLayout.getHeight());

            // Undoes the translate; the caller recycles the returned bitmap after copying it onto
            // the result.
            canvas.restore();
            return bitmap;
        } catch (Error err) {
            new ExceptionLogger().logException(err,"OutofMemoryError");
            err.printStackTrace();
            throw err;
        }
    }
    /**
     * Fills a w by h bitmap with the drawable repeated in both directions. The tile is first
     * resized by the scale factors, so that it keeps its design-space size relative to the item.
     * Non-positive factors fall back to 1. For example, a 64x64 tile at 0.5 repeats as 32x32.
     */
    private Bitmap createTiledBitmap(Context context, int resource, float w, float h, float scaleW, float scaleH) {

        float sw = (scaleW>0) ? scaleW : 1;
        float sh = (scaleH>0) ? scaleH : 1;

        Rect aabb = new Rect(0, 0, (int)w, (int)h);

        Paint tilePaint = new Paint();
        tilePaint.setAntiAlias(true);
        tilePaint.setFilterBitmap(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap tileBitmap=BitmapFactory.decodeResource(context.getResources(), resource, options);
        tileBitmap = Bitmap.createScaledBitmap(tileBitmap, (int)(tileBitmap.getWidth()*sw), (int)(tileBitmap.getHeight()*sh), false);
        Shader shader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tilePaint.setShader(shader);
        Bitmap result=Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawRect(aabb, tilePaint);

        return result;
    }

    /**
     * Throws InterruptedException only through the blur wait in drawBackgroundLayer. All database
     * reads happen before drawing, and the database is closed first, so nothing below touches it.
     */
    private void loadTemplate(Context context, int templateId, float designWidth, float designHeight, float targetWidth, float targetHeight, boolean showWatermark) throws InterruptedException {
        this.context = context;
        // Resetting offset makes the first item start at time 0.
        offset = 0f;
        TemplateDatabase mdb = TemplateDatabase.getInstance(context);
        Template selectedTemplate = mdb.getTemplate(templateId);
        ArrayList<TextItem> textItems = mdb.getTextItems(templateId);
        ArrayList<ImageItem> stickers= mdb.getComponents(templateId, "STICKER");
        mdb.close();

        // One step per text item and sticker, one for the background and one more for the
        // watermark. Each drawComponent call reports one step. Example: 3 texts, 2 stickers and
        // showWatermark give 7.
        totalSteps=textItems.size()+1+stickers.size();
        if(showWatermark)
            totalSteps++;
        // Keyed by order value, so items that share an order overwrite each other. Stickers are
        // inserted after texts, so a sticker replaces a text with the same order.
        HashMap sortedItemMap = new HashMap<>();
        for(int i=0; i<textItems.size(); i++)
        {
            TextItem textItem = textItems.get(i);
            sortedItemMap.put(textItem.getOrder(), textItem);
        }
        for(int i=0;i<stickers.size();i++)
        {
            ImageItem sticker = stickers.get(i);
            sortedItemMap.put(sticker.getOrder(), sticker);
        }

        // For example, a 1080 design width drawn at 540 gives 0.5; width and height are scaled
        // separately.
        float scaleW = targetWidth/designWidth;
        float scaleH = targetHeight/designHeight;

        // An inactive listener stops loading before any component is created.
        if(listener!=null && !listener.isActive())
            return;

        //First draw background layer
        drawBackgroundLayer(selectedTemplate, targetWidth, targetHeight, scaleW);

        //scale and then draw elements
        scaleAndDrawItems(sortedItemMap, targetWidth, targetHeight, scaleW, scaleH);

        //draw watermark
        if (showWatermark) {
            // The badge is placed at the bottom right, inset by 2 dp scaled to the output. For
            // example, a 540 target, a 100 px badge and a padding of 3 give x = 437. Its duration
            // and offset are both 0, and it does not advance offset.
            Bitmap wmBitmap = BitmapUtils.createBadge(context, (int) targetWidth, scaleW);
            float padding = AppInfo.dpToPx(context, 2.0f) * scaleW;
            float wmX = targetWidth - wmBitmap.getWidth() - padding;
            float wmY = targetHeight - wmBitmap.getHeight() - padding;
            drawComponent(wmX, wmY, wmBitmap.getWidth(), wmBitmap.getHeight(), 0.0f, wmBitmap, targetWidth, targetHeight, 0.0f, 0.0f, animationType, true);
        }
    }

    /**
     * Builds the background bitmap from one of five template types, scales it to exactly the
     * target size, and optionally blends a blurred copy and a drawable overlay over it. It then
     * sends the result as a full-frame component with duration and offset 0. Listener checks
     * between stages return early without creating the component.
     */
    public void drawBackgroundLayer(Template template,float targetWidth,float targetHeight,float scaleW) throws InterruptedException {
        Bitmap backgroundBitmap = null;
        try {
            if(template.getType().equals("Background")) {

                // Picture
                byte []pictureData = JniUtils.decryptResourceJNI(context, template.getImageName());
                BitmapFactory.Options options = new BitmapFactory.Options();
                backgroundBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
                // Centre-crops the decoded picture to the target aspect before scaling, so the
                // picture is not stretched.
                backgroundBitmap= cropToAspect(backgroundBitmap, (int) targetWidth, (int) targetHeight);
            }
            else if(template.getType().equals("Texture"))
            {
                int scalePercent = 100;
                String textureSize=template.getTextureSize();
                try{
                    // The texture size is a percentage scaled to the output; for example, "50" at
                    // scaleW 0.5 gives 25. A value that cannot be parsed leaves 100, unscaled.
                    scalePercent = (int) (Integer.parseInt(textureSize) * scaleW);}
                catch (Exception e){
                    new ExceptionLogger().logException(e,"NumberFormatException");}
                backgroundBitmap = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);
                backgroundBitmap = FontLoader.createTexture(this.context,template.getImageName(), backgroundBitmap, scalePercent);
            }
            else if(template.getType().equals("Color"))
            {
                String colorData=template.getColorData();
                int bkcolor=Color.WHITE;
                try{
                    // colorData holds the hex digits without the leading '#'. A parse failure
                    // leaves the background white.
                    bkcolor = Color.parseColor("#" + colorData);
                }
                catch (Exception e){new ExceptionLogger().logException(e,"NumberFormatException");}

                backgroundBitmap= BitmapUtils.createSolidBitmap(bkcolor, (int)targetWidth,(int)targetHeight);
            }
            else if(template.getType().equals("Gradient"))
            {
                try {
                    // Expects the keys Orient (a GradientDrawable.Orientation name), Color1 and
                    // Color2 as int colours, Type, and, for radial gradients, Prog_radius as a
                    // percentage. A missing key or bad value is logged and leaves no bitmap.
                    JSONObject jObject = new JSONObject(template.getColorData());
                    String orientStr = jObject.getString("Orient");
                    int color1 = jObject.getInt("Color1");
                    int color2=jObject.getInt("Color2");
                    GradientDrawable bkGradient = new GradientDrawable(GradientDrawable.Orientation.valueOf(orientStr), new int[] {color1,color2});
                    bkGradient.mutate();
                    int imgWidth = (int) targetWidth;
                    int imgHeight = (int) targetHeight;
                    // Fits the template's "w:h" ratio into the target size.
                    int[] newFrameSize = parseFitSize(imgWidth, imgHeight, template.getRatio());
                    // set its drawable style
                    if(jObject.getString("Type").equals("LINEAR"))
                    {
                        bkGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        // The linear gradient is drawn as a square whose sides both equal the
                        // fitted width, then centre-cropped to the target aspect.
                        backgroundBitmap = FontLoader.drawableToBitmap(bkGradient, newFrameSize[0], newFrameSize[0]);
                        backgroundBitmap = cropToAspect(backgroundBitmap, imgWidth, imgHeight);
                    }
                    else
                    {
                        bkGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        // The radius is a percentage of the shorter fitted side; for example,
                        // 540x960 with Prog_radius 50 gives 270, using integer arithmetic.
                        if(newFrameSize[0]>newFrameSize[1])
                            bkGradient.setGradientRadius(newFrameSize[1] * jObject.getInt("Prog_radius") / 100);
                        else
                            bkGradient.setGradientRadius(newFrameSize[0] * jObject.getInt("Prog_radius") / 100);

                        backgroundBitmap = FontLoader.drawableToBitmap(bkGradient, newFrameSize[0], newFrameSize[1]);}
                }
                catch (Exception e) {
                    new ExceptionLogger().logException(e,"JSONException");
                    e.printStackTrace();
                }
            }
            else if(template.getType().equals("Temp_Path"))
            {
                // The first part before ':' must name an existing file. When more parts follow,
                // the whole string goes to cropFromPath; otherwise the file is decoded directly as
                // a mutable bitmap.
                String[]paths=template.getTempPath().split(":");
                File imageFile = new File(paths[0]);
                if(imageFile.exists())
                {
                    try {
                        if (paths.length > 1) {
                            backgroundBitmap = BitmapUtils.cropFromPath(template.getTempPath(), context);
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            backgroundBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                        }
                    }
                    catch (Exception ex) { new ExceptionLogger().logException(ex,"Exception"); ex.printStackTrace(); }
                    catch (Error er){ new ExceptionLogger().logException(er,"OutOfMemoryError"); er.printStackTrace(); throw er; }
                }
            }

            if(listener!=null && !listener.isActive())
                return;

            // Forces the exact target size whatever the source type produced.
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int) targetWidth, (int) targetHeight, true);

            // Canvas needs a mutable bitmap, so an immutable result is copied first.
            if(!backgroundBitmap.isMutable()) {
                backgroundBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
            }

            if(listener!=null && !listener.isActive())
                return;
            Canvas bkCanvas=new Canvas(backgroundBitmap);
            if (template.getBlurAlpha() > 0) {
                //first draw overlay
                Paint overlay_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                overlay_paint.setAlpha(template.getBlurAlpha());
                // context must be an Activity here. The blur runs on its own thread, and this call
                // waits for it.
                Bitmap blurBitmap=blurBitmap((Activity)context, backgroundBitmap);
                // Without a blurred copy blurBitmap hands back the background itself, which stays.
                if (blurBitmap != backgroundBitmap) {
                    bkCanvas.drawBitmap(blurBitmap, 0, 0, overlay_paint);
                    blurBitmap.recycle();
                }
            }
            if(listener!=null && !listener.isActive())
                return;
            if (!template.getOverlayName().equals("")) {
                if(template.getOverlayAlpha()>0) {
                    // The overlay is drawn into a square whose side is the longer target
                    // dimension, centred on the frame, so its overflow on the shorter axis is cut
                    // off. For example, for 540x960 the square runs from x = -210 to x = 750.
                    int resId = this.context.getResources().getIdentifier(template.getOverlayName(), "drawable", this.context.getPackageName());
                    Bitmap overBitmap = BitmapUtils.decodeSampledResource(this.context.getResources(), resId, (int) targetWidth, (int) targetHeight);
                    Paint paint = new Paint();
                    paint.setAlpha(template.getOverlayAlpha());
                    int sw = overBitmap.getWidth();
                    int sh = overBitmap.getHeight();
                    int tlx, tly, brx, bry;
                    if (targetHeight > targetWidth) {
                        tlx = (int) (-(targetHeight - targetWidth) / 2);
                        tly = 0;
                        brx = (int) (targetHeight + tlx);
                        bry = (int) targetHeight;
                    } else {
                        tlx = 0;
                        tly = (int) (-(targetWidth - targetHeight) / 2);
                        brx = (int) targetWidth;
                        bry = (int) (targetWidth + tly);
                    }
                    bkCanvas.drawBitmap(overBitmap, new Rect(0, 0, sw, sh), new Rect(tlx, tly, brx, bry), paint);
                    overBitmap.recycle();
                }
            }
            if(listener!=null && !listener.isActive())
                return;

            drawComponent(0, 0, targetWidth, targetHeight, 0.0f, backgroundBitmap, targetWidth, targetHeight, 0.0f, 0.0f, animationType, false);
        }
        catch (Error er){
            new ExceptionLogger().logException(er,"OutOfMemoryError");
            er.printStackTrace();
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
            throw er;
        }
        catch (Exception e) {
            new ExceptionLogger().logException(e,"InterruptedException");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Converts pixel geometry into units where the output height is 1. x is first shifted by half
     * of (outHeight - outWidth), and y is divided by the height. For example, with a 540x960
     * output, x 0 becomes 210/960 ≈ 0.219 and a width of 540 becomes 0.5625. The angle in degrees
     * becomes radians of (360 - angle), so 90 maps to about 4.712.
     */
    public void drawComponent(float x, float y, float width, float height, float angle, Bitmap texture,
                               float outWidth, float outHeight, float duration, float offset, int type, boolean isWatermark) {

        x = ((outHeight - outWidth)/2 + x) / outHeight;
        y = (y + (outHeight - outHeight)/2) / outHeight;
        width /= outHeight;
        height /= outHeight;

        // The texture's average colour is sent along as the component's colour argument.
        int borderColor = ColorUtils2.averageColor(context, texture);
        angle = (360 - angle) * (float)Math.PI / 180.0f;
        if(isWatermark)
            CreateWatermarkComponent(nativeHandle, x, y, width, height, angle, borderColor, duration, offset, type);
        else
            CreatePVComponent(nativeHandle, x, y, width, height, angle, borderColor, duration, offset, type);

        //update progress bar
        reportProgress();
    }

    /**
     * Counts a step even while the listener is inactive, but reports only while it is active. The
     * last step reports exactly 100; otherwise the percentage is truncated, so 3 of 7 gives 42.
     */
    private void reportProgress() {
        if (listener != null) {
            completedSteps++;
            if (listener.isActive()) {
                if (completedSteps == totalSteps)
                    listener.onProgress(100);
                else
                    listener.onProgress((int) ((completedSteps/(float) totalSteps) * 100));
            }
        }
    }
    
    /**
     * Forwards the current time to the native renderer; it needs a live handle, so it must be
     * called before destroy.
     */
    public void drawFrame(float currentTime) {
        DrawFrameNative(nativeHandle, currentTime);
    }
    
    /**
     * Runs BlurTask on a separate thread and joins it, so the call is synchronous and an interrupt
     * while waiting surfaces as InterruptedException. A failed task is turned into
     * OutOfMemoryError, and a null result returns the input bitmap unchanged.
     */
    private Bitmap blurBitmap(Activity activity,Bitmap b) throws InterruptedException {
        try {
            BlurTask blurRun = new BlurTask(activity,b);
            Thread blurThread = new Thread(blurRun, "blurProcessingThread");
            blurThread.start();
            blurThread.join();

            if (blurRun.failed) {
                throw new OutOfMemoryError();
            }
            if (blurRun.getResult() != null)
                b = blurRun.getResult();

            return b;
        }
        catch (Error | Exception e) {
            new ExceptionLogger().logException(e,"Error | Exception");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Releases the native object. nativeHandle is not reset, so no other native call should follow
     * this.
     */
    public void destroy() {
        DeleteObjectNative(nativeHandle);
    }
    
    public void surfaceCreated() {
        SurfaceCreatedNative(nativeHandle);
    }
    
    public void surfaceChanged(int glWidth, int glHeight) {
        SurfaceChangedNative(nativeHandle, glWidth, glHeight);
    }

    public static int[] getRecorderParams(Context context) {
        return getVideoRecorderParamsJNI(context);
    }

    //Support method to fit frame size to media size.
    public int[] fitSize(float targetWidth, float targetHeight, int mediaW, int mediaH) {
        float newWidth, newHeight;
        newHeight = scaleHeight(mediaW, mediaH, targetWidth);
        newWidth = scaleWidth(mediaW, mediaH, targetHeight);
        if (newWidth < targetWidth) {
            return new int[]{(int) targetWidth - (int) (targetWidth - newWidth), (int) targetHeight};
        } else if (newHeight < targetHeight) {
            return new int[]{(int) targetWidth, (int) targetHeight - (int) (targetHeight - newHeight)};
        }
        return new int[]{(int) targetWidth, (int) targetHeight};
    }
    /**
     * An empty ratio keeps the target size; otherwise the text must be "w:h" with integers, or
     * parseInt throws.
     */
    public int[] parseFitSize(int targetWidth, int targetHeight, String frameSize) {
        if(frameSize.equals("")) {
            return new int[]{targetWidth, targetHeight};
        }
        String[] ratios = frameSize.split(":");
        return fitSize(targetWidth, targetHeight, Integer.parseInt(ratios[0]), Integer.parseInt(ratios[1]));
    }

    private float scaleHeight(int mediaW, int mediaH, float targetWidth) {
        return mediaH  * targetWidth / mediaW;
    }
    private float scaleWidth(int mediaW, int mediaH, float targetHeight) {
        return mediaW * targetHeight / mediaH;
    }

    /**
     * Centre-crops the source to the newWidth:newHeight aspect without scaling. scaledWidth is the
     * width matching that aspect at the source height, and scaledHeight is the height matching it
     * at the source width. For example, a 1000x500 source with a 1:1 target gives a scaledWidth of
     * 500, so columns 250 to 750 are kept and that 500x500 crop is returned.
     */
    public Bitmap cropToAspect(Bitmap source, int newWidth, int newHeight) {

        Bitmap trimmedBitmap = null;
        Bitmap finalBitmap = null;
        float sourceWidth = source.getWidth();
        float sourceHeight = source.getHeight();
        float scaledWidth = scaleWidth(newWidth, newHeight, sourceHeight);
        float scaledHeight = scaleHeight(newWidth, newHeight, sourceWidth);

        if (scaledWidth < sourceWidth) {
            //trim the centre
            float trimWidth = sourceWidth - scaledWidth;
            float leftOffset = trimWidth / 2;
            trimmedBitmap = Bitmap.createBitmap(source, (int) leftOffset, 0, (int) scaledWidth, (int) sourceHeight);
        }
        if (scaledHeight < sourceHeight) {
            //trim height
            float trimHeight = sourceHeight - scaledHeight;
            float heightOffset = trimHeight / 2;
            finalBitmap = Bitmap.createBitmap(source, 0, (int) heightOffset, (int) sourceWidth, (int) scaledHeight);

        } else {
            finalBitmap = trimmedBitmap;
        }
        // When the aspect already matches, the source itself is returned, not a copy.
        if (scaledWidth == sourceWidth && scaledHeight == sourceHeight) {
            finalBitmap = source;
        }
        return finalBitmap;
    }

    public float getDuration() {
        // Example: three texts and two stickers give an offset of 3 × 1.0 + 2 × 0.5 = 4, so this
        // returns 6.
        return offset + 2;
    }

    public boolean isSucceeded() {
        return succeeded;
    }
    public boolean isMemoryFailed() {
        return memoryFailed;
    }
    public boolean isLinkFailed() {
       return linkFailed;
    }
    public Throwable getError() {
        return error;
    }
    /**
     * Holds the input bitmap and the blur result for one background blur. run executes on the
     * thread started in blurBitmap, and the join there makes failed and blurred visible to the
     * waiting thread.
     */
    private class BlurTask implements Runnable {

        private boolean failed = false;
        private Bitmap b,blurred;
        private Activity mContext;
        public BlurTask(Activity context, Bitmap b)
        {
            mContext=context;
            this.b=b;
        }

        /**
         * Only Errors are caught and marked as failed. An exception thrown here ends the thread
         * with blurred still null, so blurBitmap falls back to the unblurred bitmap.
         */
        @Override
        public void run() {
            try {
                BlurProcessor blurProcessor = new BlurProcessor(mContext);
                BlurOptions options = new BlurOptions();
                blurProcessor.setOptions(options);
                ProgressEffects progressEffects = new ProgressEffects(options);
                progressEffects.setProgress(100);
                blurProcessor.prepare();
                blurred = blurProcessor.apply(b);
            }
            catch (Error e) {
                new ExceptionLogger().logException(e, "OutOfMemoryError");
                e.printStackTrace();
                failed = true;
            }
        }
        public Bitmap getResult() {
            return blurred;
        }
    }
}
