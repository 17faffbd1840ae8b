/*
 * Lets the user build a two-colour gradient and previews it as a bitmap shaped like the poster's
 * ratio. State lives in fields seeded from the arguments "ratio", "colorArr", "orintation",
 * "typeGradient" and "prog_radious". Each control changes one field and redraws through
 * showPreview. The apply button sends the current state as a "Gradient" resource to the hosting
 * activity, which must implement MainCallbacks.
 */
package templates;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.res.IdResources;
import app.res.LayoutResources;
import app.templates.FontLoader;
import app.templates.MainCallbacks;

/**
 * The gradient tab: two colours (a tap on a swatch steps it to the next colour), linear or radial,
 * its direction and radius, previewed at the poster's ratio; "apply" makes it the background.
 */
public class GradientFragment extends Fragment {
    /**
     * Palette the swatches step through in this order, wrapping from the last colour back to the
     * first.
     */
    private static final int[] COLORS = {0xFF2196F3, 0xFFF44336, 0xFFFFEB3B, 0xFF4CAF50, 0xFF9C27B0,
            0xFFFF9800, 0xFFFFFFFF, 0xFF000000};

    private String ratio = "1:1";
    private int[] colors = {COLORS[0], COLORS[1]};
    private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    private String type = "LINEAR";
    private int radius = 50;
    private ImageView preview;

    /** The poster's ratio ("w:h", or "w:h:width:height"): the preview takes its shape. */
    public void setRatio(String ratio) {
        this.ratio = ratio;
        // Before onCreateView the preview does not exist yet, so the ratio is only stored and gets
        // drawn when the view is built.
        if (preview != null) {
            showPreview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragmentGradient, container, false);
        Bundle args = getArguments();
        if (args != null) {
            if (args.getString("ratio") != null) ratio = args.getString("ratio");
            // Cloned so that stepping a colour never writes into the caller's argument array.
            if (args.getIntArray("colorArr") != null) colors = args.getIntArray("colorArr").clone();
            if (args.getSerializable("orintation") != null)
                orientation = (GradientDrawable.Orientation) args.getSerializable("orintation");
            if (args.getString("typeGradient") != null && !args.getString("typeGradient").isEmpty())
                type = args.getString("typeGradient");
            // A missing or zero radius keeps the default of 50.
            if (args.getInt("prog_radious") > 0) radius = args.getInt("prog_radious");
        }
        preview = view.findViewById(IdResources.gradientPreview);
        final View color1 = view.findViewById(IdResources.gradientColor1);
        final View color2 = view.findViewById(IdResources.gradientColor2);
        final Button typeButton = view.findViewById(IdResources.gradientType);
        final SeekBar radiusBar = view.findViewById(IdResources.gradientRadius);
        color1.setBackgroundColor(colors[0]);
        color2.setBackgroundColor(colors[1]);
        typeButton.setText(type);
        radiusBar.setProgress(radius);
        View.OnClickListener colorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v == color1 ? 0 : 1;
                // A colour not in the palette gives index -1, so the next tap picks COLORS[0]. The
                // last entry also wraps to COLORS[0], since (7 + 1) % 8 = 0.
                colors[i] = COLORS[(indexOf(colors[i]) + 1) % COLORS.length];
                v.setBackgroundColor(colors[i]);
                showPreview();
            }
        };
        color1.setOnClickListener(colorClick);
        color2.setOnClickListener(colorClick);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = type.equals("LINEAR") ? "RADIAL" : "LINEAR";
                typeButton.setText(type);
                showPreview();
            }
        });
        view.findViewById(IdResources.gradientOrientation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GradientDrawable.Orientation[] all = GradientDrawable.Orientation.values();
                // Cycles through all GradientDrawable orientations in enum order, wrapping at the
                // end.
                orientation = all[(orientation.ordinal() + 1) % all.length];
                showPreview();
            }
        });
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamped to at least 1 so a radial gradient never gets a radius of zero.
                radius = Math.max(1, progress);
                showPreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The colours are cloned so later taps do not change the array the host received. The
        // radius is sent even for LINEAR, where the preview ignores it.
        view.findViewById(IdResources.gradientApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainCallbacks) getActivity()).onResourceSelected("", "Gradient", "", orientation,
                        colors.clone(), type, radius, "");
            }
        });
        showPreview();
        return view;
    }

    /**
     * Linear search that returns -1 when the colour is not in the palette.
     */
    private static int indexOf(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) return i;
        }
        return -1;
    }

    private void showPreview() {
        // Only the first two ":" fields are used, so "4:5" and "4:5:1080:1350" shape the preview
        // alike; a ratio without ":" has no second field and throws.
        String[] parts = ratio.split(":");
        int width = 300;
        // The width is fixed at 300 px and the height follows the ratio: "4:5" gives 300 × 5 / 4 =
        // 375, and "16:9" gives 168.75, rounded to 169.
        int height = Math.round(width * Float.parseFloat(parts[1]) / Float.parseFloat(parts[0]));
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        if (type.equals("LINEAR")) {
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        } else {
            drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // The radius is a percentage of the shorter side: "1:1" with radius 50 gives 300 × 50
            // / 100 = 150 px.
            drawable.setGradientRadius(Math.min(width, height) * radius / 100f);
        }
        preview.setImageBitmap(FontLoader.drawableToBitmap(drawable, width, height));
    }
}
