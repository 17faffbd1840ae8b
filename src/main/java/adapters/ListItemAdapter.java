/*
 * Shows AudioTrack titles in a RecyclerView and hands the tapped track to a listener set through
 * setListener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import media.AudioTrack;
import app.res.IdResources;
import app.res.LayoutResources;

import java.util.List;

/**
 * Rows over an untyped list whose elements must all be AudioTrack, since both binding and clicks
 * cast to it.
 */
public class ListItemAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Stored as given. getItemCount and binding read it directly, so the caller's changes appear
     * after a notify call.
     */
    private List items;
    private ListItemAdapter.OnItemClickListener listener;
    private String selectedKey = "";

    public interface OnItemClickListener {
        void onItemClick(AudioTrack item);
    }

    public ListItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

    }

    /**
     * Only the label is bound here; the icon view is found but left as the layout sets it.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        AudioTrack entry = (AudioTrack) items.get(position);
        holder.label.setText(entry.getTitle());
    }

    public ListItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.textItem, parent, false);
        return new ListItemAdapter.ItemViewHolder(view);
    }

    /**
     * Needed before any row is tapped, since onClick calls the listener with no check.
     */
    public void setListener(OnItemClickListener listener) {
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
                    // The track is looked up by layout position at tap time, so a holder reused
                    // for another row reports that row's track.
                    listener.onItemClick((AudioTrack) items.get(ItemViewHolder.this.getLayoutPosition()));
                }
            });
        }
    }
}
