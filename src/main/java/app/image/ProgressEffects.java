/*
 * Turns a progress value into a filter setting: with BlurOptions, a ScaleEffect sets the blur
 * value on a straight line from 0 at progress 0 to 5 at progress 100, and with any other options
 * setProgress does nothing.
 */
package app.image;

import app.filter.BlurOptions;
import app.filter.FilterOptions;

public class ProgressEffects
{
    private final Effect effect;

    public ProgressEffects(FilterOptions target)
    {
        if(target instanceof BlurOptions)
            effect = new ScaleEffect().bind(target);
        else
            effect=null;
    }


    public void setProgress(int progress)
    {
        if(effect!=null)
            effect.apply(progress);
    }


    private abstract class Effect
    {
        private FilterOptions target;

        public abstract void apply(int progress);

        public Effect bind(FilterOptions target)
        {
            this.target = target;
            return this;
        }

        protected float interpolate(int progress, float start, float end)
        {
            float delta = end-start;
            // Example: progress 40 from 0 to 5 gives 40 * 5 / 100 + 0 = 2.0; progress outside 0 to
            // 100 is not clamped.
            return ((progress * delta)/100.0f) + start;
        }

        public FilterOptions getTarget()
        {
            return target;
        }
    }
    private class ScaleEffect extends Effect
    {
        private ScaleEffect()
        {
            super();
        }

        @Override
        public void apply(int progress)
        {
            float scale = this.interpolate(progress, 0.0f,5.0f);
            ((BlurOptions) this.getTarget()).setValue(scale);
        }
    }

}
