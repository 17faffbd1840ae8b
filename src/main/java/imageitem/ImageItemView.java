/*
 * Builds the on-screen view of one sticker layer from an ImageItem, loading the bitmap from a
 * built-in sticker or from an image file. The frame is added first so it lies under the image, and
 * it shows that the layer can be edited. applyLock hides the frame and disables the view when the
 * layer is locked. The ImageItem is kept so callers can read the layer back from its view.
 */
package imageitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ZenneZo.postermaker.main.JniUtils;

import app.image.BitmapUtils;
import sticker.ImageItem;

/**
 * The view of a sticker layer: child 0 is its frame, shown while the layer is unlocked, child 1
 * the ImageView of the sticker image (mirrored when the layer is flipped).
 */
public class ImageItemView extends FrameLayout {

    public boolean locked;
    private final ImageItem item;
    private final View frame;

    public ImageItemView(Context context, ImageItem item) {
        super(context);
        this.item = item;
        // The frame is a view filling the layer, with a 2-pixel grey stroke as its background.
        frame = new View(context);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(2, Color.GRAY);
        frame.setBackground(border);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView image = new ImageView(context);
        Bitmap bitmap;
        // An empty path marks a built-in sticker: the bytes JniUtils.decryptResourceJNI returns
        // for its sticker id are decoded here. Otherwise the path, with any crop fields, goes to
        // BitmapUtils.cropFromPath.
        if (item.getPath().equals("")) {
            byte[] data = JniUtils.decryptResourceJNI(context, item.getStickerId());
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            bitmap = BitmapUtils.cropFromPath(item.getPath(), context);
        }
        image.setImageBitmap(bitmap);
        // Rotating 180 degrees about the Y axis mirrors the image left to right; any non-zero
        // flipHorizontal counts as flipped.
        image.setRotationY(item.getFlipHorizontal() != 0 ? 180 : 0);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageItem getItem() {
        return item;
    }

    /** Locks (hides the frame, takes no touches) or unlocks the layer; returns the new state. */
    public boolean applyLock(boolean lock) {
        // setEnabled(false) is what stops the view taking touches; the value returned is just the
        // argument.
        frame.setVisibility(lock ? INVISIBLE : VISIBLE);
        setEnabled(!lock);
        return lock;
    }
}
