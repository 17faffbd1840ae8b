/*
 * Holds one float that BlurProcessor.prepare reads; its default of 0 gives no blur.
 */
package app.filter;

/** Blur strength: the radius in percent of the image's shorter side (ProgressEffects sets 0..5). */
public class BlurOptions extends FilterOptions {

    private float value;

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
