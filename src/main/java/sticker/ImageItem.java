/*
 * Data holder for one sticker layer. Only the position and size fields can change after
 * construction, through their setters; everything else is fixed by the constructor.
 */
package sticker;

/**
 * A sticker layer of a template: a built-in sticker (asset name) or an image file (path, with
 * optional ":" crop fields), its box, rotation, opacity in percent, colouring and order.
 */
public class ImageItem {

    /**
     * Name of a built-in sticker; ImageItemView loads it when path is empty.
     */
    private final String stickerId;
    /**
     * An empty string selects the built-in sticker instead of a file.
     */
    private final String path;
    /**
     * The box is the only mutable state: setters exist for x, y, width and height alone.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private final float rotation;
    /**
     * Opacity in percent.
     */
    private final int opacity;
    private final String colorType;
    private final int color;
    private final int hue;
    /**
     * Non-zero means the image is mirrored left to right when ImageItemView shows it.
     */
    private final int flipHorizontal;
    /**
     * Position of this layer in its template's layer order.
     */
    private final int order;

    public ImageItem(String stickerId, String path, float x, float y, float width, float height,
                     float rotation, int opacity, String colorType, int color, int hue,
                     int flipHorizontal, int order) {
        this.stickerId = stickerId;
        this.path = path;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.opacity = opacity;
        this.colorType = colorType;
        this.color = color;
        this.hue = hue;
        this.flipHorizontal = flipHorizontal;
        this.order = order;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getPath() {
        return path;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public int getOpacity() {
        return opacity;
    }

    public String getColorType() {
        return colorType;
    }

    public int getColor() {
        return color;
    }

    public int getHue() {
        return hue;
    }

    public int getFlipHorizontal() {
        return flipHorizontal;
    }

    public int getOrder() {
        return order;
    }
}
