/*
 * Shows a RecyclerView of drawables named by a string array, with one row marked as selected. Each
 * bind resolves the name to a resource id, loads it through Glide and sets the selection marker
 * from selectedPosition. It also installs a click listener that moves the selection by rebinding
 * the old row and the new row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.postermaker.main.ImageViewForGlide;

import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;

public class DrawableAdapter extends RecyclerView.Adapter {
    Context context;
    String resourceNames[];
    /**
     * The starting value 500 matches no row when there are 500 names or fewer, so nothing appears
     * selected until a click or setSelectedPosition.
     */
    int selectedPosition = 500;

    public DrawableAdapter(Context context, String resourceNames[]) {
        this.context = context;
        this.resourceNames = resourceNames;
    }

    public static class DrawableViewHolder extends RecyclerView.ViewHolder {
        ImageViewForGlide image;
        ImageViewForGlide selectedImage;
        LinearLayout container;

        public DrawableViewHolder(View v) {
            super(v);
            image = v.findViewById(IdResources.image);
            selectedImage = v.findViewById(IdResources.selectedImage);
            container = v.findViewById(IdResources.container);
        }
    }

    public void bindItem(DrawableViewHolder holder, final int position) {
        // getIdentifier returns 0 when no drawable has that name in the app package.
        int drawableId = context.getResources().getIdentifier(resourceNames[position], "drawable", context.getPackageName());
        com.bumptech.glide.Glide.with(context)
                .load(drawableId)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .thumbnail(0.1F)
                .dontAnimate()
                .centerCrop()
                .placeholder(DrawableIds.placeholder)
                .error(DrawableIds.errorImage)
                .into(holder.image);
        // Both branches set visibility, so a recycled holder never keeps another row's marker.
        // INVISIBLE keeps the marker's space in the layout.
        if (selectedPosition == position) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example: with row 2 selected, tapping row 5 rebinds row 2 to hide its marker,
                // then rebinds row 5 to show it.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        });
    }

    public DrawableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.drawableItem, parent, false);
        DrawableViewHolder holder = new DrawableViewHolder(view);
        // On each holder creation, parent focus is turned off.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }

    /**
     * Rebinds every row, because the previous selected position is not kept here.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView reuses
        // a holder only for the row at that same position.
        return (int) getItemId(position);
    }

    @Override
    public int getItemCount() {
        return resourceNames.length;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DrawableViewHolder) holder, position);
    }
}
