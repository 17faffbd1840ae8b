/*
 * Shows a list of thumbnails given as drawable resource names, with a selection indicator on at
 * most one row. The selected position is kept in selectedPosition. Binding shows the indicator
 * only on that position. A tap moves the selection and rebinds the old and new rows, and
 * setSelectedPosition sets it from outside and rebinds every row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;

import com.ZenneZo.postermaker.main.ImageViewForGlide;
import com.bumptech.glide.Glide;

public class  ThumbnailAdapter extends RecyclerView.Adapter {
    String[] drawableNames;
    Context context;

    public ThumbnailAdapter(Context context, String[] drawableNames) {
        this.context = context;
        this.drawableNames = drawableNames;
    }


    public void bindThumbnail(ThumbnailHolder holder, int position) {
        // Resolves the name to a drawable id at bind time. getIdentifier returns 0 for an unknown
        // name.
        int drawableId = context.getResources().getIdentifier(drawableNames[position], "drawable", context.getPackageName());
        Glide.with(context)
                .load(drawableId)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .thumbnail(0.1f)
                .dontAnimate()
                .centerCrop()
                .placeholder(DrawableIds.thumbnail_placeholder)
                .error(DrawableIds.image_error)
                .into(holder.thumbnail);
        if (selectedPosition == position) {
            holder.indicator.setVisibility(View.VISIBLE);
        } else
            holder.indicator.setVisibility(View.INVISIBLE);

        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rebinds the previous row first so its indicator hides, then stores the tapped
                // position and rebinds that row so its indicator shows. For example, moving the
                // selection from 2 to 5 redraws rows 2 and 5.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(selectedPosition = position);
            }
        });
    }



    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.thumbnail_item, parent, false);
        ThumbnailHolder thumbnailHolder = new ThumbnailHolder(itemView);
        // Keeps the parent list from taking focus as rows are created.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return thumbnailHolder;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return drawableNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((ThumbnailHolder) holder, position);
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Starts at 500, which matches no position while there are fewer than 501 names. No indicator
     * shows until a tap or a call to setSelectedPosition.
     */
    int selectedPosition = 500;

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageViewForGlide thumbnail;
        ImageViewForGlide indicator;
        LinearLayout container;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdResources.thumbnail_image);
            indicator = itemView.findViewById(IdResources.selection_indicator);
            container = itemView.findViewById(IdResources.thumbnail_container);
        }
    }
}
