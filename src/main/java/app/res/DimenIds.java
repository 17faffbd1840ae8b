package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Dimension resource ids the code reads, valued from R.
 */
public abstract class DimenIds
{
    public static int bottomBarHeight = R.dimen.bottomBarHeight;
    public static int toolbarHeight = R.dimen.toolbarHeight;
}
