/*
 * Shows AudioFolder titles in a RecyclerView, each row with the same default icon, and reports
 * taps to a listener set through setListener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import media.AudioFolder;
import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;

import java.util.ArrayList;

/**
 * Rows over an untyped list whose elements must all be AudioFolder, since both binding and clicks
 * cast to it.
 */
public class ItemListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference, so changes the caller makes to this list show up after a notify call.
     */
    private ArrayList items;
    private ItemClickListener listener;
    private String selectedKey = "";

    public interface ItemClickListener {
        void onItemClick(AudioFolder item);
    }

    public ItemListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.label.setText(((AudioFolder) items.get(position)).getTitle());
        // The icon is reset on every bind, so a recycled row shows only the default icon.
        holder.icon.setImageResource(DrawableIds.defaultIcon);
    }

    public ItemListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.textItem, parent, false);
        return new ItemListAdapter.ItemViewHolder(view);
    }

    /**
     * Must be called before the first tap, since the click handler calls the listener without
     * checking it.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView icon;

        public ItemViewHolder(View view) {
            super(view);
            label = view.findViewById(IdResources.label);
            icon = view.findViewById(IdResources.icon);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the folder passed is the one the
                    // row shows now, not the one it was created for.
                    listener.onItemClick((AudioFolder) items.get(ItemViewHolder.this.getLayoutPosition()));
                }
            });
        }
    }
}
