/*
 * An immutable holder for one TEMPLATES row. TemplateDatabase fills it positionally from a cursor
 * and writes it back field by field through the getters. Nothing is checked on construction. Rows
 * read from the database never give null strings, since those columns are NOT NULL, and a Template
 * written back needs non-null strings for the same reason.
 */
package database;

/**
 * One template row: its names and paths, and its background (type Background, Texture, Color,
 * Gradient or Temp_Path, with the fields that type reads), blur and overlay.
 */
public class Template {

    /**
     * This is the key that TemplateDatabase uses for lookups, updates and deletes. The schema does
     * not make it unique, so several rows can share one name.
     */
    private final String resourceName;
    /**
     * Stored in THUMB_PATH; the file migration in TemplateDatabase checks this path and can
     * rewrite it.
     */
    private final String path;
    private final String filePath;
    private final String previewPath;
    private final String type;
    private final String imageName;
    private final String textureSize;
    private final String colorData;
    /**
     * Stored as text and not parsed here, so a malformed value only shows up where it is read.
     */
    private final String ratio;
    /**
     * TemplateDatabase treats the text before the first ':' as the file when it looks for paths to
     * migrate, so the crop fields stay attached to that file.
     */
    private final String tempPath;
    private final int blurAlpha;
    private final String overlayName;
    private final int overlayAlpha;

    /**
     * The parameter order matches TEMPLATE_COLUMNS in TemplateDatabase, since readTemplate passes
     * cursor columns by index. Swapping two String parameters still compiles but silently mixes up
     * the columns.
     */
    public Template(String resourceName, String path, String filePath, String previewPath, String type,
                    String imageName, String textureSize, String colorData, String ratio, String tempPath,
                    int blurAlpha, String overlayName, int overlayAlpha) {
        this.resourceName = resourceName;
        this.path = path;
        this.filePath = filePath;
        this.previewPath = previewPath;
        this.type = type;
        this.imageName = imageName;
        this.textureSize = textureSize;
        this.colorData = colorData;
        this.ratio = ratio;
        this.tempPath = tempPath;
        this.blurAlpha = blurAlpha;
        this.overlayName = overlayName;
        this.overlayAlpha = overlayAlpha;
    }

    public String getResourceName() {
        return resourceName;
    }

    /** The thumbnail: a file path for the user's templates, a drawable name for built-in ones. */
    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    /** The background type: Background, Texture, Color, Gradient or Temp_Path. */
    public String getType() {
        return type;
    }

    public String getImageName() {
        return imageName;
    }

    public String getTextureSize() {
        return textureSize;
    }

    /** A colour without '#' for Color, the gradient's JSON for Gradient. */
    public String getColorData() {
        return colorData;
    }

    /** "W:H" or "W:H:RW:RH", or "" for none. */
    public String getRatio() {
        return ratio;
    }

    /** An image path, optionally followed by ":left:top:width:height" crop fractions. */
    public String getTempPath() {
        return tempPath;
    }

    public int getBlurAlpha() {
        return blurAlpha;
    }

    public String getOverlayName() {
        return overlayName;
    }

    public int getOverlayAlpha() {
        return overlayAlpha;
    }
}
