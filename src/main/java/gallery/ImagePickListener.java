/*
 * Callback for the outcome of a gallery or camera pick, given the image Uri or null.
 */
package gallery;

import android.net.Uri;

/** Receives the photo picked from the gallery or taken with the camera (null when it failed). */
public interface ImagePickListener {
    void onImageSelected(Uri imageUri);
}
