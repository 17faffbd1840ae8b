/*
 * Binds the caller's parallel lists of titles and stickers to grid cells, each sized at bind time
 * from the screen width and the column count. update only swaps the lists and the count without
 * notifying, so the caller must then attach the adapter or call a notify method. Glide loads each
 * thumbnail into its cell.
 */
package com.quareto.stickersystem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The sticker grid's cells: as wide as a column, as high as the sticker's ratio asks (square when
 * the sticker has no ratio).
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>
{
    Context context;
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Sticker> stickers = new ArrayList<>();
    int columns = Config.getPortraitSpanCount();

    public StickerAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * The lists are stored as given, not copied, so items the caller appends later appear here
     * once the adapter is notified.
     */
    public void update(ArrayList<String> titles, ArrayList<Sticker> stickers, int columns)
    {
        this.titles = titles;
        this.stickers = stickers;
        this.columns = columns;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
        int margin = ViewUtils.dpToPx(context, 2);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(margin, margin, margin, margin);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position)
    {
        Sticker sticker = stickers.get(position);
        int margin = ViewUtils.dpToPx(context, 2);
        // Example: a 1080 px screen with 3 columns and 2 dp at density 3 (6 px) gives 1080 / 3 − 6
        // = 354 px. Math.max stops a column count of zero from dividing by zero.
        int width = ViewUtils.screenWidth() / Math.max(columns, 1) - margin;
        // A ratio of 2 gives a cell 177 px high; a ratio of 0 or below gives a square.
        int height = sticker.ratio > 0 ? Math.round(width / sticker.ratio) : width;
        holder.itemView.getLayoutParams().width = width;
        holder.itemView.getLayoutParams().height = height;
        // titles needs an entry at every sticker position, or this line throws.
        holder.image.setContentDescription(titles.get(position));
        Glide.with(context).load(sticker.thumbUrl).into(holder.image);
    }

    @Override
    public int getItemCount()
    {
        return stickers.size();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;

        public StickerViewHolder(RelativeLayout view)
        {
            super(view);
            image = view.findViewById(R.id.imageView);
        }
    }
}
