/*
 * Gives R's colour ids under the names the code uses, copied once when the class first loads. The
 * fields are static and not final, so every reader sees the same value and an assignment anywhere
 * changes it for all; they are also not constant expressions, so they cannot serve as case labels
 * in a switch.
 */
package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Colour resource ids the code reads, valued from R.
 */
public abstract class ColorIds
{
    public static int colorAccent = R.color.colorAccent;
    public static int colorPrimary = R.color.colorPrimary;
    public static int colorSecondary = R.color.colorSecondary;
    public static int colorText = R.color.colorText;
    public static int badgeBackground = R.color.badgeBackground;
    public static int selectedTabColor = R.color.selectedTabColor;
    public static int tabTextNormal = R.color.tabTextNormal;
    public static int tabTextSelected = R.color.tabTextSelected;
    public static int tabIndicator = R.color.tabIndicator;
    public static int selectedBackgroundColor = R.color.selectedBackgroundColor;
    public static int selected_color = R.color.selected_color;
    public static int unselected_color = R.color.unselected_color;
    public static int accentColor = R.color.accentColor;
    public static int selectedTab = R.color.selectedTab;
    public static int selectedTextColor = R.color.selectedTextColor;
    public static int textColor = R.color.textColor;
    public static int thumbnailTint = R.color.thumbnailTint;
}
