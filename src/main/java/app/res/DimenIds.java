/*
 * Static copies of R's dimension ids, read when the class loads; being non-final, they are not
 * constant expressions.
 */
package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Dimension resource ids the code reads, valued from R.
 */
public abstract class DimenIds
{
    public static int a = R.dimen.a;
    public static int b = R.dimen.b;
    public static int tab_bar_height = R.dimen.tab_bar_height;
    public static int bottomBarHeight = R.dimen.bottomBarHeight;
    public static int toolbarHeight = R.dimen.toolbarHeight;
}
