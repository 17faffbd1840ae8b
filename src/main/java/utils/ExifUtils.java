/*
 * Maps an image's EXIF orientation tag, read through the content resolver, to a clockwise rotation
 * in degrees.
 */
package utils;

import android.content.Context;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import app.image.ExceptionLogger;

import java.io.InputStream;

/** The rotation an image's EXIF orientation asks for. */
public class ExifUtils {

    /** 0, 90, 180 or 270 degrees; 0 when the image has no orientation or can't be read (logged). */
    public static int getExifRotation(Context context, Uri imageUri, ExceptionLogger logger) {
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to a value; mirrored orientations and
            // ORIENTATION_NORMAL fall through to 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        } catch (Exception e) {
            // Any exception, not only an IOException, is logged under that label before the method
            // falls through to 0.
            logger.logException(e, "IOException");
        }
        return 0;
    }
}
