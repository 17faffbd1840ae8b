/*
 * Checks the screen shown after a poster or video is saved or opened. It covers which preview is
 * visible, whether a saved dialog appears, how the share button wraps an ACTION_SEND with a
 * FileProvider content Uri in a chooser, how the video preview loops and mutes, and how the rate
 * tile records feedback. Each test builds the activity from an intent that carries either a data
 * Uri or a "uri" path extra, plus the forImages and fromEditor flags. It then inspects the views
 * and the intents recorded by the activity's shadow. Before each test, the save folder is created
 * and FileProvider's static cache is emptied.
 */
package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import app.res.IdResources;
import app.res.StringResources;
import app.templates.FontLoader;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    /**
     * This folder is created under the save directory. The content Uris expected below end in the
     * provider's designs root followed by the file name, so files here are what the provider
     * resolves.
     */
    private File folder;

    @Before
    public void makeFolder() throws ReflectiveOperationException {
        folder = new File(FontLoader.getSaveDirectory(), "Poster Maker");
        folder.mkdirs();
        // FileProvider keeps its roots across tests, and each test has its own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map. Clearing it makes the next Uri lookup rebuild its roots
        // from the current sandbox paths.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static ShareImageActivity open(Intent intent) {
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    private static Intent shareIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class);
    }

    /** The chooser the share button fired, and the ACTION_SEND inside it. */
    private static Intent sharedVia(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so the click must
        // start exactly one activity: the chooser.
        activity.findViewById(IdResources.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual share request travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant flag is needed so the receiving app can open the content Uri. The test
        // fails if the flag is absent.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    @Test
    public void showsSavedImageAndSharesItThroughTheFileProvider() throws IOException {
        File poster = new File(folder, "Poster_1.png");
        try (FileOutputStream out = new FileOutputStream(poster)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image arrives as a file Uri in the intent data. fromEditor false is why no dialog is
        // expected.
        ShareImageActivity activity = open(shareIntent().setData(Uri.fromFile(poster))
                .putExtra("forImages", true).putExtra("fromEditor", false));
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.previewImage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(IdResources.previewVideo).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        Intent send = sharedVia(activity);
        assertEquals("image/*", send.getType());
        // The file Uri is translated into a content Uri under the designs root, using only the
        // file name.
        assertEquals(Uri.parse("content://com.ZenneZo.postermaker.fileprovider/designs/Poster_1.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // startsWith allows the activity to append more text after the share string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(StringResources.shareImageText)));
        assertEquals(activity.getString(StringResources.appName), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void videoFromEditorShowsSavedDialogAndSharesAsVideo() {
        // The video file is never written. The screen only needs the path, and the share Uri is
        // built from the path alone.
        File video = new File(folder, "Video_1.mp4");
        // Here the video is passed as a plain path in the "uri" extra rather than as intent data.
        ShareImageActivity activity = open(shareIntent().putExtra("uri", video.getPath())
                .putExtra("forImages", false).putExtra("fromEditor", true));
        // fromEditor true shows a dialog during setup, and its message starts with the video-saved
        // string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(IdResources.dialogMessage)).getText().toString()
                .startsWith(activity.getString(StringResources.videoSavedMessage)));
        VideoView videoView = activity.findViewById(IdResources.previewVideo);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(IdResources.previewImage).getVisibility());
        View mute = activity.findViewById(IdResources.muteButton);
        assertEquals(View.VISIBLE, mute.getVisibility());
        // The VideoView is given the raw path string as its URI.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());

        Intent send = sharedVia(activity);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("content://com.ZenneZo.postermaker.fileprovider/designs/Video_1.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savedVideoLoopsStartsAndMuteToggles() {
        File video = new File(folder, "Video_1.mp4");
        ShareImageActivity activity = open(shareIntent().setData(Uri.fromFile(video))
                .putExtra("forImages", false).putExtra("fromEditor", false));
        VideoView videoView = activity.findViewById(IdResources.previewVideo);
        // Robolectric does not prepare the VideoView itself. A fresh MediaPlayer is passed to its
        // prepared listener by hand so the activity runs its player setup.
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // Once prepared, the player must loop, playback must be started, and the left volume must
        // stay at full.
        assertTrue(player.isLooping());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(1f, shadowPlayer.getLeftVolume(), 0f);

        View mute = activity.findViewById(IdResources.muteButton);
        mute.performClick();
        // Each mute tap flips the volume between 0 and 1 on the player received in onPrepared, so
        // the activity must keep that player.
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0f);
        mute.performClick();
        assertEquals(1f, shadowPlayer.getLeftVolume(), 0f);
    }

    @Test
    public void missingUriEndsTheScreen() {
        // With neither a data Uri nor a "uri" extra, the activity finishes during setup.
        ShareImageActivity activity = open(shareIntent().putExtra("forImages", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateTileSetsFlagOpensStoreAndItsReturnSwapsPromptForAdOnImageScreensOnly() {
        File poster = new File(folder, "Poster_1.png");
        // The poster file is not written in this test. Only the feedback tile is exercised, and
        // that does not depend on the file.
        ShareImageActivity activity = open(shareIntent().setData(Uri.fromFile(poster)).putExtra("forImages", true));
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.feedbackLayout).getVisibility());
        activity.findViewById(IdResources.feedbackRate).performClick();
        // Tapping rate writes feedBack true to MY_PREFS_NAME before the store page is started.
        assertTrue(activity.getSharedPreferences("MY_PREFS_NAME", Activity.MODE_PRIVATE).getBoolean("feedBack", false));
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The store page is started for a result. receiveResult below matches by this intent, so
        // the return reaches the activity under request code 2299.
        assertEquals(2299, store.requestCode);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.ZenneZo.postermaker"), store.intent.getData());

        // Coming back from the store hides the feedback layout on this image screen.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(IdResources.feedbackLayout).getVisibility());

        // Feedback given on an image screen does not hide the prompt on a video screen.
        ShareImageActivity videoScreen = open(shareIntent().setData(Uri.fromFile(poster)).putExtra("forImages", false));
        assertEquals(View.VISIBLE, videoScreen.findViewById(IdResources.feedbackLayout).getVisibility());
        // forImages false with a data Uri still leaves the screen open.
        assertFalse(videoScreen.isFinishing());
    }
}
