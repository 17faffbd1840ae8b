/*
 * Loads, resizes, crops and composes bitmaps, and links image picking and sharing to Android
 * intents. Decoding takes one of two routes: a bounds-only pass that feeds calculateInSampleSize
 * before the real decode, or a full decode that decodeBitmap then scales and turns upright by EXIF
 * rotation. cropWithRetry and cropFromPath call cropBitmap again at smaller scales until a decode
 * and crop succeeds. createBadge draws a rounded label whose text size comes from a bisection over
 * fitsTextSize, and fitAspect gives the aspect-keeping sizes that scaleBitmap uses.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.StringResources;
import app.res.StyleResources;

import utils.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtils
{
    /**
     * Reads outWidth and outHeight, so options must come from a bounds-only decode. Example:
     * 4000x3000 asked for 1000x1000 halves to 2000x1500; size 1 passes because 2000 and 1500 are
     * both at least 1000, size 2 fails because 1500/2 = 750, so 2 is returned and the decode is
     * 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in both sides keeps sample size 1.
        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only the size fields and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Zero or negative requested sizes count as 1 pixel before sizing.
        options.inSampleSize = calculateInSampleSize(options, reqWidth <= 0 ? 1 : reqWidth, reqHeight <= 0 ? 1 : reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap createSolidBitmap(int color, int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return bitmap;
    }

    /**
     * Opens the chooser to send the saved design to another app, as an image or a video, with the
     * title as subject and the text as message. A file (file: or plain path Uri) is handed over as
     * a content Uri of the app's FileProvider, readable by the chosen app.
     */
    public static void share(android.app.Activity activity, Uri uri, String title, String text, boolean noAdsPurchased,
                             utils.ActivityResultHelper.MediaType type, ExceptionLogger logger)
    {
        try
        {
            Uri shared = uri;
            // A Uri without a scheme is read as a plain file path, the same as a file: Uri;
            // content and other schemes are shared as given.
            if (uri.getScheme() == null || "file".equals(uri.getScheme()))
            {
                // getUriForFile throws when no FileProvider with this authority covers the file,
                // and the catch below then logs it instead of sharing.
                shared = androidx.core.content.FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(uri.getPath()));
            }
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            intent.setType(type == utils.ActivityResultHelper.MediaType.VIDEO ? "video/*" : "image/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, shared);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            // Lets the receiving app read the content Uri without needing its own permission for
            // it.
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(android.content.Intent.createChooser(intent, title));
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so the caller gets no signal.
            logger.logException(e, "Share failed");
        }
    }

    public static Bitmap cropWithRetry(Context context, Uri imageUri, float cropLeft,float cropTop,float cropWidth,float cropHeight)
    {
        Bitmap result = null;
        float scale = 1.0f;
        // Tries full size first, then 0.9, 0.8 and so on while scale stays above 0.1; a caught
        // Error such as OutOfMemoryError, or any Exception, moves on to the next smaller scale. A
        // null decode also fails inside cropBitmap and is retried the same way, and result stays
        // null if every attempt fails.
        for (; scale > 0.1f;)
        {
            try
            {
                result = cropBitmap(scale, imageUri, context, cropLeft,cropTop,cropWidth,cropHeight);
                break;
            }
            catch (Error t)
            {
                new ExceptionLogger().logException(t, "Exception");
                scale -= 0.1f;
            }
            catch (Exception e)
            {
                new ExceptionLogger().logException(e, "Exception");
                scale -= 0.1f;
            }
        }
        return result;
    }

    /**
     * path is a file path and four crop fractions joined by colons; for example
     * "photo.jpg:0.1:0.2:0.5:0.5" crops from 10% in and 20% down at half the width and half the
     * height.
     */
    public static Bitmap cropFromPath(String path,Context context)
    {
        Bitmap result = null;
        float scale = 1.0f;
        try
        {
            // Fewer than five parts or a non-numeric fraction throws here, and the outer catch
            // returns null.
            String[] parts = path.split(":");
            String uriPath = parts[0];
            float cropLeft = Float.parseFloat(parts[1]);
            float cropTop = Float.parseFloat(parts[2]);
            float cropWidth = Float.parseFloat(parts[3]);
            float cropHeight = Float.parseFloat(parts[4]);
            File file = new File(uriPath);
            // A missing file skips the retries and returns null.
            if(file.exists())
            {
                for (; scale > 0.1f; )
                {
                    try
                    {
                        result = cropBitmap(scale, Uri.fromFile(new File(uriPath)), context, cropLeft, cropTop, cropWidth, cropHeight);
                        break;
                    }
                    catch (Error t)
                    {
                        new ExceptionLogger().logException(t, "Exception");
                        scale -= 0.1f;
                    }
                    catch (Exception e)
                    {
                        new ExceptionLogger().logException(e, "Exception");
                        scale -= 0.1f;
                    }
                }
            }
        }
        catch (Error t)
        {
            new ExceptionLogger().logException(t, "Exception");
            t.printStackTrace();
        }
        catch (Exception e)
        {
            new ExceptionLogger().logException(e, "Exception");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The bitmap scaled to the largest size with its aspect ratio inside width x height (see
     * fitAspect). On an error the error is logged and the bitmap comes back unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ExceptionLogger logger) {
        int[] size = fitAspect(bitmap.getWidth(), bitmap.getHeight(), width, height);
        try {
            // fitAspect truncates, so an extreme aspect ratio can give a side of 0, while
            // createScaledBitmap needs at least 1.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, size[0]), Math.max(1, size[1]), true);
        } catch (Exception | OutOfMemoryError e) {
            logger.logException(e, "Exception");
            return bitmap;
        }
    }

    public static Bitmap createTiledBitmap(Context context, int resId, int width, int height) {
        Rect rect = new Rect(0, 0, width, height);

        Paint paint = new Paint();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the resource at its own pixel size with no density scaling, so the tiles repeat
        // at that size on every screen.
        options.inScaled = false;
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

        // REPEAT on both axes tiles the source from the top-left corner across the whole
        // rectangle.
        BitmapShader bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(bitmapShader);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);

        tempCanvas.drawRect(rect, paint);

        return result;
    }

    public static Bitmap createBadge(Context context, int width,float dpRatio)
    {
        // Example: width 900 gives a 300x60 badge; the text gets 240x60, and the 60x60 square to
        // its left holds the icon.
        int tagWidth = width / 3;
        int tagHeight = (int) (tagWidth * 0.2f);
        Rect textArea = new Rect(0, 0, tagWidth - tagHeight, tagHeight);

        String text = context.getResources().getString(StringResources.badgeText);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = context.getResources().getDisplayMetrics().density;
        // Area the text has to fit into
        RectF textBounds = new RectF(textArea.left, textArea.top, textArea.width(), textArea.height());
        // Sizes 10 to 999 are searched, because binarySearchTextSize leaves the upper bound out.
        int maxTextSize = 1000;
        int minTextSize = 10;

        int finalTextSize = BitmapUtils.findTextSize(minTextSize, maxTextSize, text, textBounds, paint);
        // Set again because each fitsTextSize probe left the paint at the last size it tried.
        paint.setTextSize(finalTextSize);

        // Shadow radius, x-offset, y-offset, colour
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(1, 0, 0, Color.BLACK);
        // Wraps at the same width the search measured against, so the chosen size gives the same
        // lines that were checked.
        StaticLayout textLayout = new StaticLayout(text, paint,
                textArea.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        // dpRatio scales the dp measures along with the badge: padding, corner radius and border.
        int badgePadding = Math.round(AppInfo.dpToPx(context, 5.0f)*dpRatio);
        int radius = Math.round(AppInfo.dpToPx(context, 3.0f)*dpRatio);
        int borderWidth = Math.round(AppInfo.dpToPx(context, 1.0f)*dpRatio);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),StyleResources.badgeIcon);
        // The icon side is the badge height less the padding, so drawing it at padding/2 centres
        // it in the left square.
        Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, tagHeight - badgePadding, tagHeight - badgePadding, true);

        try
        {

            // The bitmap is the badge plus one border width each way, and both rounded rects span
            // all of it.
            Bitmap resultBitmap = Bitmap.createBitmap(tagWidth + borderWidth, textArea.height() + borderWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Paint rectPaint = new Paint();
            rectPaint.setStyle(Paint.Style.FILL);

            int color = ContextCompat.getColor(context, ColorIds.badgeBackground);
            rectPaint.setColor(color);
            rectPaint.setAntiAlias(true);
            RectF rectF = new RectF(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, rectPaint);


            // The white border is stroked over the fill along the same rounded outline.
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setColor(Color.WHITE);
            rectPaint.setStrokeWidth(borderWidth);
            rectF = new RectF(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, rectPaint);


            canvas.save();

            // Centres the text block vertically in the text area; the difference is halved in
            // integer arithmetic before it becomes a float.
            float textTop = (textArea.height() - textLayout.getHeight()) / 2;
            // Moves right past the icon square, which is tagHeight wide.
            canvas.translate(textArea.left + tagHeight, textTop);
            textLayout.draw(canvas);
            canvas.restore();

            canvas.drawBitmap(scaledIcon, badgePadding / 2, badgePadding / 2, null);
            // Recycled once drawn, since the badge bitmap holds its own copy of the pixels.
            scaledIcon.recycle();
            return resultBitmap;
        }
        catch (Error error)
        {
            // Errors such as OutOfMemoryError are printed and passed on unchanged to the caller.
            error.printStackTrace();
            throw error;
        }
    }


    /**
     * The crop fractions apply to the decoded bitmap after scaling and EXIF rotation. Example: a
     * 1000x800 bitmap with left 0.1, top 0.25, width 0.5 and height 0.5 gives the 500x400 region
     * starting at 100,200. A region past the edges makes createBitmap throw, and the retry loops
     * catch that.
     */
    public static Bitmap cropBitmap(float scale, Uri imageUri, Context context,float cropLeft,float cropTop,float cropWidth,float cropHeight)
    {
        Bitmap bmp = decodeBitmap(context, imageUri,scale,new ExceptionLogger());
        return Bitmap.createBitmap(bmp, (int) (bmp.getWidth() * cropLeft), (int) (bmp.getHeight() * cropTop),
                (int) (bmp.getWidth() * cropWidth), (int) (bmp.getHeight() * cropHeight));
    }

    /**
     * The image at the Uri, sized by scale (1 is full size) and turned upright by its EXIF
     * orientation, so it matches the image as shown. A read failure is logged and gives null.
     */
    public static Bitmap decodeBitmap(Context context, Uri imageUri, float scale, ExceptionLogger logger)
    {
        int rotation = utils.ExifUtils.getExifRotation(context, imageUri, logger);
        Bitmap bmp;
        try (InputStream in = context.getContentResolver().openInputStream(imageUri))
        {
            bmp = BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            logger.logException(e, "IOException");
            return null;
        }
        // With nothing to change, the decoded bitmap is returned as is, with no second full-size
        // copy.
        if (bmp == null || (scale == 1f && rotation == 0))
        {
            return bmp;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Scales, then rotates about the origin; createBitmap sizes the output to the transformed
        // bounds, so a 90 or 270 turn swaps width and height.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Bisects the sizes min to max - 1, assuming no size fits once a smaller one has failed. A fit
     * moves the lower bound above mid and a miss moves the upper bound below it, so the largest
     * fitting size is returned. Example with min 10, max 14, and sizes up to 12 fitting: 11 fits,
     * 12 fits, 13 misses, so 12 is returned.
     */
    private static int binarySearchTextSize(int min, int max, String text, RectF textBounds, TextPaint paint)
    {
        int safeMin = min;
        int safeMax = max - 1;

        // cur holds the size returned if the search ends at this point
        int cur = safeMin;
        while (safeMin <= safeMax) {
            // The unsigned shift halves the sum without it turning negative.
            cur = (safeMin + safeMax) >>> 1;
            int fits = fitsTextSize(cur, text, textBounds, paint);
            if (fits < 0) {
                int next = cur + 1;
                cur = safeMin;
                safeMin = next;
            } else if (fits > 0) {
                safeMax = cur - 1;
                cur = safeMax;
            } else {
                break;
            }
        }
        return cur;
    }

    /**
     * Returns -1 when the text laid out at textSize fits the bounds and 1 when it does not, and
     * leaves the paint set to textSize. A line other than the last that ends inside a word counts
     * as too big, so each word must fit whole on a line; if none does, the widest line and the
     * layout height must fit inside bounds.
     */
    private static int fitsTextSize(int textSize, String text, RectF bounds, TextPaint paint)
    {
        paint.setTextSize(textSize);
        RectF textBounds = new RectF();

        StaticLayout layout = new StaticLayout(text, paint, (int) bounds.width(), android.text.Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        textBounds.bottom = layout.getHeight();

        int widestLine = -1;
        for (int line = 0; line < layout.getLineCount(); line++)
        {
            int lastLetterIndex = layout.getLineEnd(line);
            if ((line < layout.getLineCount() - 1) && (lastLetterIndex > 0) && !isWordBreak(text.charAt(lastLetterIndex - 1), text.charAt(lastLetterIndex)))
            {
                return 1;
            }
            if (widestLine < layout.getLineRight(line) - layout.getLineLeft(line))
            {
                widestLine = (int) layout.getLineRight(line) - (int) layout.getLineLeft(line);
            }
        }

        textBounds.right = widestLine;
        textBounds.offsetTo(0, 0);

        if (bounds.contains(textBounds))
            return -1;
        else
            return 1;
    }

    /**
     * Copies in 1 KB chunks until the end of the stream; the stream itself is left open for the
     * caller to close.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        while ((nRead = inputStream.read(data)) != -1)
        {
            buffer.write(data, 0, nRead);
        }
        byte[] bytes = buffer.toByteArray();
        buffer.flush();
        buffer.close();
        return bytes;
    }

    private static int findTextSize(int min, int max, String text, RectF textBounds, TextPaint paint)
    {
        return binarySearchTextSize(min, max, text, textBounds, paint);
    }

    /**
     * Only the character before the break is checked: a break counts as clean after a space or a
     * hyphen.
     */
    private static boolean isWordBreak(char before, char after)
    {
        return before == ' ' || before == '-';
    }


    /**
     * First tries the full requested width with the height from the aspect ratio, then the full
     * requested height with the width from it, and keeps the first that fits. Example: 400x200
     * into 300x300 gives 300x150; 200x400 into 300x300 fails at 300x600 and gives 150x300. Sizes
     * are truncated to whole pixels.
     */
    public static int[] fitAspect(int width, int height, int reqWidth, int reqHeight)
    {
        int[] results = new int[]{reqWidth, reqHeight};
        float ratio = (float) width / height;

        float tempWidth = reqWidth;
        float tempHeight = reqHeight;
        float adjustedWidth = tempWidth;
        float adjustedHeight = tempWidth / ratio;

        if((adjustedWidth<=reqWidth) && (adjustedHeight<=reqHeight))
        {
            results[0] = (int) adjustedWidth;
            results[1] = (int) adjustedHeight;
            return results;
        }

        adjustedWidth = ratio * tempHeight;
        adjustedHeight = tempHeight;

        if((adjustedWidth<=reqWidth) && (adjustedHeight<=reqHeight))
        {
            results[0] = (int) adjustedWidth;
            results[1] = (int) adjustedHeight;
        }

        return results;
    }

    /** Request codes of the photo tab's gallery and camera intents. */
    public static final int GALLERY_REQUEST = 2001;
    public static final int CAMERA_REQUEST = 2002;

    /** The file the camera writes the photo into, shared through the app's FileProvider. */
    public static Uri getCameraUri(Context context)
    {
        // Always the same file, so each capture replaces the previous photo.
        File file = new File(app.templates.FontLoader.getTempDir(context, "camera"), "camera.jpg");
        return androidx.core.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
    }

    /** Hands the camera's photo to the listener once the camera returns it. */
    public static void handleCameraResult(android.app.Activity activity, int requestCode, int resultCode,
                                          gallery.ImagePickListener listener, ExceptionLogger logger)
    {
        // Other request codes and cancelled results are ignored, and the listener is not called.
        if (requestCode == CAMERA_REQUEST && resultCode == android.app.Activity.RESULT_OK)
        {
            try
            {
                // The Uri is rebuilt from getCameraUri; the result intent's data is not read.
                listener.onImageSelected(getCameraUri(activity));
            }
            catch (Exception e)
            {
                logger.logException(e, "Exception");
                // On failure the listener still gets a call, with null.
                listener.onImageSelected(null);
            }
        }
    }

    /** Hands the gallery's picked image (null when none came back) to the listener. */
    public static void handleGalleryResult(android.app.Activity activity, int requestCode, int resultCode,
                                           android.content.Intent data, gallery.ImagePickListener listener,
                                           ExceptionLogger logger)
    {
        if (requestCode == GALLERY_REQUEST && resultCode == android.app.Activity.RESULT_OK)
        {
            listener.onImageSelected(data != null ? data.getData() : null);
        }
    }

    /**
     * The image at the Uri decoded at the power-of-two sample size for reqWidth x reqHeight and
     * turned upright by its EXIF orientation, as decodeBitmap shows it. Null when it can't be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri imageUri, int reqWidth, int reqHeight,
                                             ExceptionLogger logger)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass; it uses up the stream, so the pixel decode below opens the Uri again.
        try (InputStream in = context.getContentResolver().openInputStream(imageUri))
        {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        }
        catch (IOException e)
        {
            logger.logException(e, "IOException");
            return null;
        }
        int rotation = utils.ExifUtils.getExifRotation(context, imageUri, logger);
        // For a quarter or three-quarter turn the stored sides are the shown sides swapped, so the
        // request is swapped too. Example: an image stored as 4000x3000 and turned 90, requested
        // as 1000x2000, is sized against 2000x1000; that gives sample size 2, a 2000x1500 decode,
        // and a 1500x2000 result.
        boolean turned = rotation == 90 || rotation == 270;
        options.inSampleSize = calculateInSampleSize(options, turned ? reqHeight : reqWidth,
                turned ? reqWidth : reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bmp;
        try (InputStream in = context.getContentResolver().openInputStream(imageUri))
        {
            bmp = BitmapFactory.decodeStream(in, null, options);
        }
        catch (IOException e)
        {
            logger.logException(e, "IOException");
            return null;
        }
        if (bmp == null || rotation == 0)
        {
            return bmp;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

}
