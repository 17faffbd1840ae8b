/*
 * Shows images from a list of Uris, loading each through Glide without caching. It can show a
 * check icon on every cell and can set a fixed cell height. Taps and long presses report the Uri
 * and its current position to a listener, and removeItem deletes an entry from the same list and
 * animates its removal.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.postermaker.main.ImageViewForGlide;

import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;

import java.util.List;

public class UriImageAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * This is the caller's List object itself, so removeItem changes it in place.
     */
    private List uris;
    private OnImageActionListener listener;
    /**
     * Applies to every row at once; there is no checked state per item.
     */
    private boolean showCheck = false;
    int cellSize = 0;

    public interface OnImageActionListener {
        void onItemClick(Uri uri, int pos);
        void onItemLongClick(Uri uri, int pos);
    }

    public UriImageAdapter(Context context, List uris, boolean showCheck, int cellSize) {
        this.context = context;
        this.uris = uris;
        this.showCheck = showCheck;
        this.cellSize = cellSize;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageViewForGlide image;
        ImageView checkIcon;
        RelativeLayout container;
        public ImageViewHolder(View view) {
            super(view);
            container = view.findViewById(IdResources.imageContainer);
            image = view.findViewById(IdResources.image);
            checkIcon = view.findViewById(IdResources.checkIcon);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Taps are ignored while no listener is set.
                    if (listener != null) {
                        // The position is read at tap time, so after a removal it points at the
                        // row's current index.
                        listener.onItemClick((Uri) uris.get(ImageViewHolder.this.getLayoutPosition()), ImageViewHolder.this.getLayoutPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick((Uri) uris.get(ImageViewHolder.this.getLayoutPosition()), ImageViewHolder.this.getLayoutPosition());
                        // Consumed, so no click follows the long press on the item it may have removed.
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public void bindItem(ImageViewHolder holder, int position) {
        if(cellSize != 0){
            // cellSize is halved into a pixel height: 600 gives 300. A value of 0 keeps the
            // layout's own height.
            holder.container.getLayoutParams().height = cellSize / 2;
        }
        // No disk or memory cache is used, so each bind reloads from the Uri, showing a 0.1-scale
        // thumbnail first.
        com.bumptech.glide.Glide.with(context)
                .load((Uri)uris.get(position))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .thumbnail(0.1F)
                .dontAnimate()
                .placeholder(DrawableIds.placeholder)
                .error(DrawableIds.errorImage)
                .into(holder.image);
        if (showCheck) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the icon's space from the cell, unlike INVISIBLE.
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    public UriImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.imageItem, parent, false);
        UriImageAdapter.ImageViewHolder holder = new UriImageAdapter.ImageViewHolder(view);
        // On each holder creation, parent focus is turned off.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }

    /**
     * pos must be in range for List.remove. notifyItemRemoved lets RecyclerView animate only that
     * row and shift the rest.
     */
    public void removeItem(int pos) {
        uris.remove(pos);
        notifyItemRemoved(pos);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return (int)getItemId(position);
    }

    public int getItemCount() {
        return uris.size();
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }
}
