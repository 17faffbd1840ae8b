/*
 * Gives R's drawable ids under the names the code uses, copied when the class loads into static,
 * non-final fields that any code can read or reassign. The tab images come in normal and selected
 * pairs for the first, second and third tabs, and the icon fields pair muted with unmuted and
 * locked with unlocked.
 */
package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Drawable resource ids the code reads, valued from R.
 */
public abstract class DrawableIds
{
    public static int errorImage = R.drawable.error_image;
    public static int firstTabNormal = R.drawable.first_tab_normal;
    public static int firstTabSelected = R.drawable.first_tab_selected;
    public static int mutedIcon = R.drawable.muted_icon;
    public static int placeholder = R.drawable.placeholder;
    public static int secondTabNormal = R.drawable.second_tab_normal;
    public static int secondTabSelected = R.drawable.second_tab_selected;
    public static int thirdTabNormal = R.drawable.third_tab_normal;
    public static int thirdTabSelected = R.drawable.third_tab_selected;
    public static int unmutedIcon = R.drawable.unmuted_icon;
    public static int image_error = R.drawable.image_error;
    public static int placeholder_image = R.drawable.placeholder_image;
    public static int template_fallback = R.drawable.template_fallback;
    public static int template_loading = R.drawable.template_loading;
    public static int bg_tab_selected = R.drawable.bg_tab_selected;
    public static int bg_tab_unselected = R.drawable.bg_tab_unselected;
    public static int defaultIcon = R.drawable.default_icon;
    public static int ic_volume_off = R.drawable.ic_volume_off;
    public static int ic_volume_on = R.drawable.ic_volume_on;
    public static int proIcon = R.drawable.pro_icon;
    public static int lockedIcon = R.drawable.locked_icon;
    public static int placeholderIcon = R.drawable.placeholder_icon;
    public static int unlockedIcon = R.drawable.unlocked_icon;
    public static int thumbnailError = R.drawable.thumbnail_error;
    /**
     * thumbnailPlaceholder and thumbnail_placeholder hold the same drawable id, so either name
     * gives the same image.
     */
    public static int thumbnailPlaceholder = R.drawable.thumbnail_placeholder;
    public static int thumbnail_placeholder = R.drawable.thumbnail_placeholder;
}
