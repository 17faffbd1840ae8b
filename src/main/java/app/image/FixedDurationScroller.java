/*
 * A Scroller whose startScroll animations always last 800 ms: both overloads pass the duration
 * field, so any duration a caller gives is ignored.
 */
package app.image;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller
{

    private int duration = 800;

    public FixedDurationScroller(Context context)
    {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy)
    {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
