package picker;

/**
 * The host of app.picker.CategoryFragment: it takes the poster size a tile carries in its tag.
 */
public interface CategoryListener {
    /** A free tile: its tag is a plain ratio such as "4:5", used as it is. */
    void onRatioSelected(String ratio);

    /** A premium tile: its tag is a pixel size such as "1080:1920". */
    void onCustomSizeSelected(String size);

    /** Premium was just unlocked: the host redraws its locked lists. */
    void refreshLists();
}
