package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Its single field follows the same value-equals-hex-suffix rule under 0x7f0d.
 */
public abstract class StyleResources
{
    /**
     * 0x7f0d0000 is 2131558400, plus 3 gives 2131558403.
     */
    public static int style_7f0d0003 = 2131558403;
    public static int badgeIcon = R.drawable.badge_icon;
}
