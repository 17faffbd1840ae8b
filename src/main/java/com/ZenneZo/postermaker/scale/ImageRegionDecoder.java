/*
 * Contract for decoding parts of an image: init opens the Uri and returns a Point, decodeRegion
 * returns a Bitmap for a Rect, and recycle releases the decoder.
 */
package com.ZenneZo.postermaker.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface ImageRegionDecoder {
    Bitmap decodeRegion(Rect rect, int i);

    Point init(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    boolean isReady();

    void recycle();
}
