package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Drawable resource ids the code reads, valued from R.
 */
public abstract class DrawableIds
{
    public static int lockedIcon = R.drawable.locked_icon;
    public static int placeholderIcon = R.drawable.placeholder_icon;
    public static int unlockedIcon = R.drawable.unlocked_icon;
}
