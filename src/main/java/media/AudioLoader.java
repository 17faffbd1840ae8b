/*
 * Loads music tracks from MediaStore on a background AsyncTask and hands them, grouped by parent
 * directory, to an AudioLoadCallback on the main thread. load only schedules the work. query does
 * the reading and grouping, and it can also be called directly from a background thread.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the device's music from MediaStore, off the main thread, grouped by folder. */
public final class AudioLoader {

    private AudioLoader() {
    }

    public static void load(Context context, final AudioLoadCallback callback) {
        // The application context is used so the background task holds no reference to an
        // activity.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, List<AudioFolder>>() {
            @Override
            protected List<AudioFolder> doInBackground(Void... voids) {
                return query(appContext);
            }

            @Override
            protected void onPostExecute(List<AudioFolder> folders) {
                // onPostExecute runs on the main thread, so the callback may update views.
                callback.onAudioLoaded(folders);
            }
        }.execute();
    }

    /** Music files by title, in folders named after their parent directory, in folder order. */
    static List<AudioFolder> query(Context context) {
        // A LinkedHashMap keeps folders in the order they are first met.
        Map<String, AudioFolder> folders = new LinkedHashMap<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        // Rows are sorted by file path, so the tracks of one folder arrive together and folders
        // appear in path order. IS_MUSIC non-zero keeps only files flagged as music.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATA);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Index 1 is DATA and index 0 is TITLE, following the order of the projection.
                    String path = cursor.getString(1);
                    if (path == null) {
                        continue;
                    }
                    File parent = new File(path).getParentFile();
                    // Folders are keyed by full parent path, so two folders with the same name in
                    // different places stay separate. A path with no parent goes under key "" with
                    // the title "/".
                    String folderPath = parent == null ? "" : parent.getPath();
                    AudioFolder folder = folders.get(folderPath);
                    if (folder == null) {
                        folder = new AudioFolder(parent == null ? "/" : parent.getName());
                        folders.put(folderPath, folder);
                    }
                    folder.getSongs().add(new AudioTrack(cursor.getString(0), path));
                }
            } finally {
                cursor.close();
            }
        }
        // A null cursor gives an empty list, never null.
        return new ArrayList<>(folders.values());
    }
}
