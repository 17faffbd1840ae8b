package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Its two fields keep the same value-equals-hex-suffix rule under 0x7f11.
 */
public abstract class ArrayResources
{
    /**
     * 0x7f110000 is 2131820544, and adding 0x11c (284) gives 2131820828.
     */
    public static int array_7f11011c = 2131820828;
    public static int array_7f110131 = 2131820849;
    public static int dialogAnimation = R.style.dialogAnimation;
    public static int a = R.style.a;
    public static int b = R.style.b;
}
