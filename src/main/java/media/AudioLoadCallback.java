/*
 * Callback receiving the grouped music folders once AudioLoader finishes.
 */
package media;

import java.util.List;

public interface AudioLoadCallback {
    /** The device's music folders (AudioFolder), on the main thread. */
    void onAudioLoaded(List folders);
}
