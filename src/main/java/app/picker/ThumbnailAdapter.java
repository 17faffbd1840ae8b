/*
 * Supplies grid cells showing thumbnails: prebuilt bitmaps when category is "img", or, for any
 * other category, images loaded by Glide from the value JniUtils.decryptResourceJNI returns for
 * each path. Cells are reused through a ViewHolder kept in the view's tag. From position 9 on, a
 * badge is shown while MainApplication reports premium as locked.
 */
package app.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;

import com.ZenneZo.postermaker.main.JniUtils;
import com.ZenneZo.postermaker.main.MainApplication;
import com.ZenneZo.postermaker.utility.CustomSquareImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {

    LayoutInflater inflater;
    public ViewHolder holder = null;
    String category;
    String[] paths;
    /**
     * Read only when category is "img". For other categories, paths supplies both the count and
     * the images.
     */
    ArrayList bitmaps;
    private WeakReference contextRef = null;
    int mode = 0;
    private WeakReference appRef = null;


    public ThumbnailAdapter(Context context, String[] paths, String category,
                            ArrayList bitmaps, int mode, MainApplication application) {
        contextRef = new WeakReference<>(context);
        this.category = category;
        this.paths = paths;
        this.bitmaps = bitmaps;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        this.appRef = new WeakReference<>(application);

    }


    /**
     * Loads with both Glide caches skipped and a 10% scale thumbnail pass first, showing
     * placeholder and error drawables as needed. The listed categories also get the thumbnailTint
     * color filter on the ImageView. Nothing happens once the context has been collected.
     */
    void loadImage(String path, ImageView imageView) {

        if (contextRef != null && contextRef.get() != null) {

            com.bumptech.glide.Glide
                    .with((Context) contextRef.get())
                    .load(JniUtils.decryptResourceJNI((Context) contextRef.get(), path))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .thumbnail(0.1f)
                    .dontAnimate().centerCrop()
                    .placeholder(DrawableIds.thumbnailPlaceholder)
                    .error(DrawableIds.thumbnailError)
                    .into(imageView);
            if (	 category.equals("Shopping") || category.equals("Restaurants") || 	 category.equals("Real") || 	 category.equals("Interior") || 	 category.equals("GYA") || 	 category.equals("Dance") || 	 category.equals("Tattoo") || 	 category.equals("Wedding") ) {
                imageView.setColorFilter(((Context) contextRef.get()).getResources().getColor(ColorIds.thumbnailTint));
            }
        }
    }

    @Override
    public int getCount() {
        // The category decides which source is counted, so that source must be non-null. Example:
        // "img" with 5 bitmaps gives 5 cells, whatever paths holds.
        if (category.equals("img")) {
            return bitmaps.size();
        }
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A new cell is inflated only when there is no view to reuse and the context is still
        // alive. A reused cell takes its holder from the tag.
        if (view == null && contextRef != null && contextRef.get() != null) {
            LayoutInflater inflater = (LayoutInflater) ((Context) contextRef.get())
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutResources.itemThumbnail, null);
            holder = new ViewHolder();
            holder.thumbnail = view.findViewById(
                    IdResources.thumbnailImage);
            holder.badge = view.findViewById(
                    IdResources.thumbnailBadge);

            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        if (!category.equals("img")) {
            loadImage(paths[position], holder.thumbnail);
        } else {
            holder.thumbnail.setImageBitmap((Bitmap) bitmaps.get(position));
        }


        // Positions 0 through 8, the first nine cells, never show the badge. From position 9 on,
        // it shows only while premium is locked. Both branches set visibility, because a reused
        // cell keeps whatever the previous position left.
        if (position > 8 && appRef != null && appRef.get() != null
                && !((MainApplication) appRef.get()).isPremiumUnlocked()) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        return view;
    }

    public class ViewHolder {
        public CustomSquareImageView thumbnail;
        public ImageView badge;

    }

}
