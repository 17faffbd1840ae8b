/*
 * Holds a music folder's display name and the mutable list of its tracks, which AudioLoader.query
 * fills as it reads rows.
 */
package media;

import java.util.ArrayList;
import java.util.List;

/** A device folder that holds music, with its tracks. */
public class AudioFolder {
    private final String title;
    private final List<AudioTrack> songs = new ArrayList<>();

    public AudioFolder(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<AudioTrack> getSongs() {
        return songs;
    }
}
