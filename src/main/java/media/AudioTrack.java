/*
 * Immutable pair of a music file's title and its file path.
 */
package media;

/** One music file on the device. */
public class AudioTrack {
    private final String title;
    private final String path;

    public AudioTrack(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
