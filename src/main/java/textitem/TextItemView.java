/*
 * Builds the on-screen view of one text layer from a TextItem. Three full-size children are
 * stacked in the order they are added, so the text draws over the frame and the frame draws over
 * the background. The background is decided once in the constructor from the item's colour, alpha
 * and drawable name, and that style is kept in a map under the caller's key for later lookup.
 * applyLock only toggles the frame and the enabled state, and nothing here rereads the item after
 * construction.
 */
package textitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import com.msl.textmodule.AutoResizeTextView;

import java.util.HashMap;

import app.image.BitmapUtils;
import app.templates.FontLoader;
import text.TextItem;

/**
 * The view of a text layer: child 0 shows its background (a colour, or a tiled drawable), child 1
 * is its frame, shown while the layer is unlocked, child 2 the AutoResizeTextView of the text.
 * Its styles are kept by key; the background style is under the key the editor gives.
 */
public class TextItemView extends FrameLayout {

    /** A background style: a colour (transparent for none), its alpha 0..255, a drawable name ("0" for none). */
    public static final class Style {
        private final int color;
        private final int alpha;
        private final String drawableName;

        public Style(int color, int alpha, String drawableName) {
            this.color = color;
            this.alpha = alpha;
            this.drawableName = drawableName;
        }

        public int color() {
            return color;
        }

        public int alpha() {
            return alpha;
        }

        public String drawableName() {
            return drawableName;
        }
    }

    /**
     * Set and read by callers only; applyLock returns the new state but does not write this field.
     */
    public boolean locked;
    private final TextItem item;
    private final View frame;
    /**
     * Holds just the one entry put by the constructor, so getStyle with any other key returns
     * null.
     */
    private final HashMap<String, Style> styles = new HashMap<>();

    public TextItemView(Context context, TextItem item, String styleKey) {
        super(context);
        this.item = item;
        Style style = new Style(item.getBgColor(), item.getBgAlpha(), item.getBgDrawable());
        styles.put(styleKey, style);

        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        // A colour other than transparent wins and the drawable name is ignored. With a
        // transparent colour and drawable "0", the background view stays empty.
        if (style.color() != Color.TRANSPARENT) {
            // Replaces the colour's own alpha with the style alpha, so opaque red with alpha 128
            // becomes half-transparent red.
            background.setBackgroundColor(ColorUtils.setAlphaComponent(style.color(), style.alpha()));
        } else if (!style.drawableName().equals("0")) {
            // The drawable is looked up by name at run time and tiled into a 150x150 bitmap; here
            // the alpha goes onto the image rather than onto a background colour.
            background.setImageBitmap(BitmapUtils.createTiledBitmap(context, context.getResources()
                    .getIdentifier(style.drawableName(), "drawable", context.getPackageName()), 150, 150));
            background.setImageAlpha(style.alpha());
        }
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        frame = new View(context);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(2, Color.GRAY);
        frame.setBackground(border);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        AutoResizeTextView text = new AutoResizeTextView(context);
        text.setText(item.getText());
        // Only exactly "default" or the empty string selects the system default typeface; any
        // other name goes to FontLoader.
        text.setTypeface(item.getFontName().equals("default") || item.getFontName().equals("")
                ? Typeface.DEFAULT : FontLoader.load(context, item.getFontName()));
        text.setTextColor(item.getTextColor());
        text.setGravity(Gravity.CENTER);
        // These are the limits handed to AutoResizeTextView: a very large starting size and a
        // minimum of 10.
        text.setTextSize(400.0f);
        text.setMinTextSize(10.0f);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextItem getItem() {
        return item;
    }

    public Style getStyle(String key) {
        return styles.get(key);
    }

    /** Locks (hides the frame, takes no touches) or unlocks the layer; returns the new state. */
    public boolean applyLock(boolean lock) {
        // Only the frame's visibility and this view's enabled flag change; the text and background
        // look the same whether locked or not.
        frame.setVisibility(lock ? INVISIBLE : VISIBLE);
        setEnabled(!lock);
        return lock;
    }
}
