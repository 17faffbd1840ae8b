/*
 * Shows a RecyclerView of strings resolved through FontLoader.resolveString and highlights the row
 * whose raw value matches the last tapped one. A tap stores the value, rebinds every row so the
 * highlight moves, then passes the value to the listener.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.FontLoader;

public class StringListAdapter extends RecyclerView.Adapter {
    private Context context;
    private String[] items;
    private OnItemClickListener listener;
    /**
     * Selection is kept by value, not by position, so equal strings at different positions are
     * highlighted together.
     */
    private String selectedItem = "";

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public StringListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;

    }

    public void bindItem(TextViewHolder holder, int position) {
        // The label shows the resolved text, while the selection check compares the raw array
        // entry.
        holder.label.setText(FontLoader.resolveString(context, "string", items[position]));
        // Both branches set the background so a recycled row never keeps another item's highlight.
        if (items[position].equals(selectedItem)) {
            ((RelativeLayout) holder.label.getParent()).setBackgroundColor(ContextCompat.getColor(context,
                    ColorIds.selectedBackgroundColor));
        } else {
            ((RelativeLayout) holder.label.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public StringListAdapter.TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.textItem, parent, false);
        return new StringListAdapter.TextViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return items.length;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TextViewHolder) holder, position);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public TextViewHolder(View view) {
            super(view);
            label = view.findViewById(IdResources.label);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The value is stored before notifyDataSetChanged so the rebind that follows
                    // already sees the new selection. setListener must have been called, since the
                    // listener is used unchecked.
                    selectedItem = items[TextViewHolder.this.getLayoutPosition()];
                    notifyDataSetChanged();
                    listener.onItemClick(items[TextViewHolder.this.getLayoutPosition()]);
                }
            });
        }
    }
}
