/*
 * Turns ViewPager's transformPage call into onTransform for subclasses, which set each page's look
 * from its position; pages further off get positions beyond -1 and 1.
 */
package app.image;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the app's page transformers: each page's transform goes to onTransform with its
 * position (0 for the shown page, -1 and 1 for its neighbours).
 */
public abstract class AppUtils implements ViewPager.PageTransformer
{
    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position)
    {
        onTransform(page, position);
    }
}
