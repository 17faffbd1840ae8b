package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Two hex-named fields that hold the ids their names give, and the style ids of the dialog themes
 * and window animations, valued from R.
 */
public abstract class ArrayResources
{
    public static int array_7f11011c = 2131820828;
    public static int array_7f110131 = 2131820849;
    public static int dialogAnimation = R.style.dialogAnimation;
    public static int a = R.style.a;
    public static int b = R.style.b;
}
