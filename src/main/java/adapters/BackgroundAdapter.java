/*
 * Feeds an AdapterView with square thumbnails from one of two FontLoader path arrays, picked by
 * the type string. For each row, getView reuses or inflates a thumb layout and loads the image
 * through Glide from the result of JniUtils.decryptResourceJNI. Rows past the ninth also show a
 * lock icon unless MainApplication reports premium as unlocked.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.ZenneZo.postermaker.main.JniUtils;
import com.ZenneZo.postermaker.main.MainApplication;
import com.ZenneZo.postermaker.utility.CustomSquareFrameLayout;
import com.ZenneZo.postermaker.utility.CustomSquareImageView;

import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.FontLoader;

import java.lang.ref.WeakReference;

public class BackgroundAdapter extends BaseAdapter {
    /**
     * Picks the path array: "Background" reads FontLoader.backgroundPaths, "Texture" reads
     * FontLoader.texturePaths, and any other value gives an empty adapter.
     */
    String type;
    LayoutInflater inflater;
    /**
     * Context and MainApplication are held weakly, and getView reads both through get() on each
     * call. It skips image loading or the lock check when one has been cleared.
     */
    private WeakReference contextRef = null;
    private WeakReference applicationRef = null;

    public BackgroundAdapter(Context c, String type, MainApplication application) {
        contextRef = new WeakReference(c);
        this.type = type;
        inflater = LayoutInflater.from(c);
        applicationRef = new WeakReference(application);
    }

    /**
     * Stored in the row's tag on first inflation so that recycled rows skip findViewById.
     */
    public class ThumbViewHolder {
        CustomSquareFrameLayout frame;
        CustomSquareImageView image;
        ImageView lockIcon;
    }

    public int getCount() {
        if (type.equals("Background"))
            return FontLoader.backgroundPaths.length;
        else if (type.equals("Texture"))
            return FontLoader.texturePaths.length;
        else
            return 0;
    }

    /**
     * getItem and getItemId return fixed values, so callers must work from the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbViewHolder holder;
        if (convertView == null && contextRef != null && contextRef.get() != null) {
            convertView = LayoutInflater.from((Context) contextRef.get()).inflate(LayoutResources.thumbItem, null);
            holder = new ThumbViewHolder();
            holder.frame = convertView.findViewById(IdResources.thumbFrame);
            holder.image = convertView.findViewById(IdResources.thumbImage);
            holder.lockIcon = convertView.findViewById(IdResources.lockIcon);
            convertView.setTag(holder);
        } else {
            holder = (ThumbViewHolder) convertView.getTag();
        }
        if (contextRef != null && contextRef.get() != null) {
            if (type.equals("Background")) {
                // With disk caching off and the memory cache skipped, every bind loads again. A
                // 0.1-scale thumbnail is shown first, and the placeholder or error drawable is
                // shown while loading or on failure.
                com.bumptech.glide.Glide.with((Context) contextRef.get())
                        .load(JniUtils.decryptResourceJNI((Context) contextRef.get(), FontLoader.backgroundPaths[position]))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .thumbnail(0.1F)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(DrawableIds.placeholder)
                        .error(DrawableIds.errorImage)
                        .into(holder.image);
            } else if (type.equals("Texture")) {
                com.bumptech.glide.Glide.with((Context) contextRef.get())
                        .load(JniUtils.decryptResourceJNI((Context) contextRef.get(), FontLoader.texturePaths[position]))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .thumbnail(0.1F)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(DrawableIds.placeholder)
                        .error(DrawableIds.errorImage)
                        .into(holder.image);
            }
        }
        // items after the first nine show a lock unless premium is unlocked
        if (position > 8 && (applicationRef != null && applicationRef.get() != null && !((MainApplication)applicationRef.get()).isPremiumUnlocked())) {
            // Example: position 9 with premium still locked shows the icon. Position 8, or any
            // position once the application reference is cleared, falls through and hides it.
            holder.lockIcon.setVisibility(View.VISIBLE);
            return convertView;
        }

        // Hiding here, as well as showing above, keeps a recycled row from carrying a lock from an
        // earlier position.
        holder.lockIcon.setVisibility(View.GONE);
        return convertView;
    }
}
