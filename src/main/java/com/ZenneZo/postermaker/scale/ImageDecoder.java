/*
 * Contract for decoding the whole image at a Uri into a Bitmap, using a Context, possibly throwing
 * NameNotFoundException or IOException.
 */
package com.ZenneZo.postermaker.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
