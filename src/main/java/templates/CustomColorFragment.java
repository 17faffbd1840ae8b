/*
 * Shows a fixed palette of colours in a grid and reports a tapped colour to the host as the
 * poster's new plain-colour background. The current colour comes from setHexColor or from the
 * "hexColor" argument, and the argument wins. It is shown in a preview strip, which hides itself
 * when the value does not parse. setCallback must be called before a swatch is tapped, because the
 * click handler uses the callback without a null check.
 */
package templates;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.MainCallbacks;
import utils.AppInfo;

import java.util.Locale;

/** The colour tab: a grid of colours; a tap makes the poster's background that plain colour. */
public class CustomColorFragment extends Fragment {
    /**
     * Opaque ARGB swatches; only their RGB part is sent on.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A,
            0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548};

    private MainCallbacks callback;
    private String hexColor = "";

    public void setCallback(MainCallbacks callback) {
        this.callback = callback;
    }

    /** The colour the poster has now ("" for none), shown above the grid. */
    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragmentColor, container, false);
        // Read when the view is created, so it overrides any value set earlier through
        // setHexColor.
        if (getArguments() != null && getArguments().getString("hexColor") != null) {
            hexColor = getArguments().getString("hexColor");
        }
        final View preview = view.findViewById(IdResources.colorPreview);
        try {
            // Any "#" is removed and one is added back, so "FF7043" and "#FF7043" both parse. An
            // empty or malformed value throws, and the preview is hidden instead.
            preview.setBackgroundColor(Color.parseColor("#" + hexColor.replace("#", "")));
        } catch (Exception e) {
            preview.setVisibility(View.GONE);
        }
        GridView grid = view.findViewById(IdResources.colorGrid);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return COLORS.length;
            }

            public Object getItem(int position) {
                return COLORS[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, with only their size and colour reset; each cell is
                // 48 dp tall.
                View swatch = convertView != null ? convertView : new View(parent.getContext());
                swatch.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                        AppInfo.dpToPx(parent.getContext(), 48)));
                swatch.setBackgroundColor(COLORS[position]);
                return swatch;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Masking drops the alpha and %06X pads to six digits, so 0xFF000000 becomes
                // "#000000". Locale.ROOT keeps the hex digits ASCII.
                hexColor = String.format(Locale.ROOT, "#%06X", COLORS[position] & 0xFFFFFF);
                // Only the "Color" type and the hex string carry data; the other arguments are
                // empty, null or 0.
                callback.onResourceSelected("", "Color", hexColor, null, null, "", 0, "");
            }
        });
        return view;
    }
}
