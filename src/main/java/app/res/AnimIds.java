/*
 * Static copies of R's animation ids; FontLoader reads slideIn and slideOut for showing and hiding
 * panels.
 */
package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Animation resource ids the code reads, valued from R.
 */
public abstract class AnimIds
{
    public static int slideIn = R.anim.slide_in;
    public static int slideOut = R.anim.slide_out;
    public static int e = R.anim.e;
}
