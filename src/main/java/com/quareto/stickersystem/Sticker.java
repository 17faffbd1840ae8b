/*
 * Holds one sticker's thumbnail URL, its large image URL and its width-to-height ratio.
 * StickerAdapter uses the ratio for the cell height, and a ratio of zero or less means a square
 * cell.
 */
package com.quareto.stickersystem;

/**
 * One sticker of a category page: its thumbnail, its large image and the large image's width to
 * height ratio.
 */
public class Sticker
{
    public String thumbUrl;
    public String largeImageUrl;
    public float ratio;

    public Sticker(String thumbUrl, String largeImageUrl, float ratio)
    {
        this.thumbUrl = thumbUrl;
        this.largeImageUrl = largeImageUrl;
        this.ratio = ratio;
    }
}
