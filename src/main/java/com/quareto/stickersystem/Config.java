/*
 * Fixed values read by the sticker screens: how many grid columns to use in portrait and in
 * landscape, and the font asset names for header and regular text.
 */
package com.quareto.stickersystem;

/**
 * Settings of the sticker screens: grid columns per orientation and the font assets of their texts.
 */
public class Config
{
    public static int getPortraitSpanCount()
    {
        return 3;
    }

    public static int getLandscapeSpanCount()
    {
        return 5;
    }

    public static String getHeaderFontPath()
    {
        return "Cabin-Bold.ttf";
    }

    public static String getRegularFontPath()
    {
        return "Cabin-SemiBold.ttf";
    }
}
