package app.res;

import com.ZenneZo.postermaker.R;

/**
 * A hex-named field that holds the style id its name gives, and the badge drawable, valued from R.
 */
public abstract class StyleResources
{
    public static int style_7f0d0003 = 2131558403;
    public static int badgeIcon = R.drawable.badge_icon;
}
