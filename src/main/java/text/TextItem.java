/*
 * Carries one text layer's settings, and its single constructor stores each argument as given,
 * with no checks or defaults. Text, font, colours, alignment, background, rotation and order are
 * fixed once the item is built. Only the shadow radius and the box (x, y, width, height) have
 * setters and can change afterwards. TextItemView reads the background and font values once, when
 * it is constructed, and the renderer test builds items directly and keys them by their order.
 */
package text;

/**
 * A text layer of a template: the text, its font (asset name, or "default"/""), colour, opacity
 * in percent, shadow, alignment ("L", "R" or centred), background texture ("0" for none) or
 * colour with alpha 0..255, its box, rotation and order.
 */
public class TextItem {

    private final String text;
    private final String fontName;
    private final int textColor;
    private final int textAlpha;
    private final int shadowColor;
    /**
     * Not final, unlike the other style fields, so setShadowRadius can change it after
     * construction.
     */
    private int shadowRadius;
    private final String alignment;
    private final String bgDrawable;
    private final int bgColor;
    private final int bgAlpha;
    /**
     * Position and size can change through setters. In the renderer test at zoom 100, a box at y
     * 150 with height 100 shows its background at pixel row 152 of the 300x300 output.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private final float rotation;
    /**
     * Callers use this as the layer's key and stacking place; the renderer test puts items into
     * its layer map under getOrder().
     */
    private final int order;

    /**
     * No argument is checked, so a null fontName or bgDrawable is stored as is; TextItemView calls
     * equals on both and would throw on null.
     */
    public TextItem(String text, String fontName, int textColor, int textAlpha, int shadowColor,
                    int shadowRadius, String alignment, String bgDrawable, int bgColor, int bgAlpha,
                    float x, float y, float width, float height, float rotation, int order) {
        this.text = text;
        this.fontName = fontName;
        this.textColor = textColor;
        this.textAlpha = textAlpha;
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.alignment = alignment;
        this.bgDrawable = bgDrawable;
        this.bgColor = bgColor;
        this.bgAlpha = bgAlpha;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.order = order;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public String getAlignment() {
        return alignment;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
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

    public int getOrder() {
        return order;
    }
}
