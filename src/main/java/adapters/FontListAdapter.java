/*
 * Lists fonts in an AdapterView. Each row draws its display name in the typeface loaded from the
 * matching asset path, and the selected row is recoloured. setSelectedPosition stores the index
 * and asks for a full redraw.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.FontLoader;

public class FontListAdapter extends BaseAdapter {
    /**
     * -1 means no row is selected.
     */
    int selectedPosition = -1;
    private Context context;
    /**
     * These are asset paths. FontLoader.fontDisplayNames must have an entry at every index used
     * here, since getView reads both arrays with the same position.
     */
    private final String[] fonts;

    public FontListAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public class FontViewHolder {
        RelativeLayout container;
        TextView label;
    }

    public int getCount() {
        return fonts.length;
    }

    public Object getItem(int position) {
        return fonts[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutResources.fontItem, null);
            holder = new FontViewHolder();
            holder.container = convertView.findViewById(IdResources.fontContainer);
            holder.label = convertView.findViewById(IdResources.fontLabel);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }
        holder.label.setText(FontLoader.fontDisplayNames[position]);
        // A new Typeface is created from the asset on every bind.
        holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        // The default colour is set first so that a recycled row that was once selected loses the
        // highlight.
        holder.label.setTextColor(ContextCompat.getColor(context, ColorIds.textColor));
        if ((selectedPosition >= 0) && (position == selectedPosition)) {
            holder.label.setTextColor(ContextCompat.getColor(context, ColorIds.selectedTextColor));
        }
        return convertView;
    }
}
