/*
 * Callback for the colour PickColorImageActivity picked, with the way and visiPosition context it
 * was started with.
 */
package templates;

/**
 * Receives the colour PickColorImageActivity picked (0 when the user went back), with the "way"
 * and "visiPosition" it was started with, which tell what the colour is for.
 */
public interface ColorPickListener {
    void onColorPicked(int color, String way, int visiPosition);
}
