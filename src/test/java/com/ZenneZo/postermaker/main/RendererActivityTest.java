/*
 * Exercises the poster preview screen end to end under Robolectric. The editor's intent opens the
 * screen, and the test hands the GL view a surface so the preview is built. The main looper is
 * then pumped until the view animates. Tests drive style choice, pause and play, mute, the music
 * picker, export to a video file and the mail report, and they check the result intent the preview
 * returns to the editor. Setup fakes GL ES support and the audio length, and teardown shuts the
 * activity down. The export tests register encoders and a MediaCodec shadow so that encoding can
 * finish.
 */
package com.ZenneZo.postermaker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ZenneZo.postermaker.texture.GLTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.picker.MusicPickerFragment;
import app.res.IdResources;
import app.res.StringResources;
import app.templates.FontLoader;
import database.Template;
import database.TemplateDatabase;
import text.TextItem;

@RunWith(RobolectricTestRunner.class)
// The same sandbox as the other tests that load the app's JNI libraries (a library loads into one
// class loader only).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RendererActivityTest {
    /**
     * The application Robolectric builds for each test; all intents, preferences and permission
     * grants go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can shut the activity down; it stays null in tests that never open a
     * preview.
     */
    private ActivityController<RendererActivity> controller;

    @Before
    public void setUp() {
        // The device offers OpenGL ES 2.0, and any sound source opens as a two-second track.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The second MediaInfo argument is the preparation delay, so every prepare completes at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        // Stops the preview's render thread.
        if (controller != null) {
            // Runs the lifecycle down in order, so onDestroy runs before the next test's sandbox
            // is set up.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Polls for up to 15 s of wall time. Each round runs the main looper's pending tasks, checks
     * the condition, then sleeps 10 ms so background threads can post more work. The looper must
     * be idled here because Robolectric's main looper runs posted tasks only when told to.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The editor's intent for a saved poster with the bundled track. */
    private Intent editorIntent(int templateId) {
        // Sends a template id, animation style 3, the bundled track by raw name and the watermark
        // flag. Callers change single extras by calling putExtra again on the result.
        return new Intent(app, RendererActivity.class)
                .putExtra("templateId", templateId)
                .putExtra("mAnimationType", 3)
                .putExtra("isRawFile", true)
                .putExtra("audioResId", "oldschool_drums")
                .putExtra("showWithWatermark", true);
    }

    private RendererActivity open(Intent intent) {
        controller = Robolectric.buildActivity(RendererActivity.class, intent).setup();
        // The extra idle runs work the activity posted during startup, such as its first dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The platform hands the view its surface; the preview is built and starts playing. */
    private static GLTextureView play(RendererActivity activity) throws InterruptedException {
        GLTextureView view = activity.findViewById(IdResources.texture_view);
        // Robolectric never creates a real surface, so the test calls the listener itself with a
        // 400 by 400 size. This call is what starts building the preview.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 400);
        // Both must hold: the view is animating and the progress dialog is gone.
        waitFor(() -> view.isAnimating() && !activity.progressDialog.isShowing());
        return view;
    }

    private static void tap(View view) {
        // A down and an up at the same time and point make a tap. They are dispatched straight to
        // the view, not through the window.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void skipInstructions() {
        // Sets the flag that records the first-run instructions as seen, so the preview starts
        // without them. commit writes at once, before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("betaInstruction", true).commit();
    }

    private static Intent done(RendererActivity activity) {
        // Done must finish the preview with RESULT_OK; the result intent is returned for the
        // caller to check.
        activity.findViewById(IdResources.lay_done).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        return shadow.getResultIntent();
    }

    /** The editor saves the poster and opens the preview for it; this is the intent it sends. */
    private static ShadowActivity.IntentForResult openFromEditor(PosterActivity editor) {
        // The video button makes the editor start the preview for a result. The recorded request
        // is read back here instead of being launched.
        editor.findViewById(IdResources.videoButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RendererActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    @Test
    public void theEditorsPosterPlaysWithTheChosenStyleAndTheSettingsGoBack() throws InterruptedException {
        PosterActivity editor = Robolectric.buildActivity(PosterActivity.class, new Intent(app, PosterActivity.class)
                .putExtra("resourceName", "free_1").putExtra("loadUserFrame", false).putExtra("Temp_Type", "FREE_TEMP"))
                .setup().get();
        ShadowActivity.IntentForResult request = openFromEditor(editor);
        // The default of 0 makes a missing id fail at the getTemplate check.
        int saved = request.intent.getIntExtra("templateId", 0);
        // The poster was saved as the user's template first.
        assertEquals(1, TemplateDatabase.getInstance(app).getTemplatesByGroup("USER").size());
        assertNotNull(TemplateDatabase.getInstance(app).getTemplate(saved));
        // The first preview from the editor asks for style 2 with the watermark.
        assertEquals(2, request.intent.getIntExtra("mAnimationType", 0));
        assertTrue(request.intent.getBooleanExtra("showWithWatermark", false));

        // First run: the instructions come first; closing them starts the preview and is remembered.
        RendererActivity activity = open(request.intent);
        Dialog instructions = ShadowDialog.getLatestDialog();
        instructions.findViewById(IdResources.btn_close).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("betaInstruction", false));
        GLTextureView view = play(activity);
        // The style the intent asked for (2) is the one the view plays.
        assertEquals(2, view.getAnimationType());

        // The first animation tile switches the view to style 1 straight away.
        activity.findViewById(IdResources.lay_animation_one).performClick();
        assertEquals(1, view.getAnimationType());

        // A tap pauses the animation and its music; the play button starts it again.
        assertTrue(activity.audioPlayer.isPlaying());
        tap(view);
        assertFalse(view.isAnimating());
        assertFalse(activity.audioPlayer.isPlaying());
        View playButton = activity.findViewById(IdResources.btn_play_pause);
        assertEquals(View.VISIBLE, playButton.getVisibility());
        playButton.performClick();
        // Playback restarts through posted work, so the test waits for the button to hide.
        waitFor(() -> playButton.getVisibility() == View.GONE);
        assertTrue(view.isAnimating());
        assertTrue(activity.audioPlayer.isPlaying());

        Intent result = done(activity);
        // The result names the saved template as oldTemplateId and carries the chosen style 1.
        assertEquals(saved, result.getIntExtra("oldTemplateId", 0));
        assertEquals(1, result.getIntExtra("mAnimationType", 0));
        // The editor keeps the settings for the next preview.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent again = openFromEditor(editor).intent;
        assertEquals(1, again.getIntExtra("mAnimationType", 0));
        assertTrue(again.getBooleanExtra("isRawFile", false));
        assertEquals("oldschool_drums", again.getStringExtra("audioResId"));
    }

    /** MediaStore's music: one track the test puts there. */
    public static class MusicProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Audio.Media.DATA.equals(projection[i]) ? SONG : "Song";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The one device track's path, served as the DATA column. The export test also registers its
     * extractor track under this path.
     */
    private static final String SONG = "/storage/emulated/0/Music/Band/song.mp3";

    /** Opens the music picker from the preview and returns what the picker chose. */
    private Intent pickMusic(RendererActivity activity, int page) throws InterruptedException {
        activity.findViewById(IdResources.lay_audio).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Pins the request code the preview uses when it starts the picker.
        assertEquals(598, request.requestCode);
        // The picker is built from the exact intent the preview sent. The pager then switches,
        // with no animation, to page 0 (the app's tracks) or page 1 (the device's folders).
        AudioListActivity picker = Robolectric.buildActivity(AudioListActivity.class, request.intent).setup().get();
        ((ViewPager) picker.findViewById(IdResources.audioViewPager)).setCurrentItem(page, false);
        RecyclerView list = picker.findViewById(page == 0 ? IdResources.trackRecyclerView : IdResources.folderRecyclerView);
        // The lists fill from work done off the main thread, so the test waits for at least one
        // row.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // On the device page the first click opens a folder and shows its songs; the first song is
        // the pick.
        if (page == 1) {
            RecyclerView songs = picker.findViewById(IdResources.songRecyclerView);
            waitFor(() -> songs.getChildCount() > 0);
            songs.getChildAt(0).performClick();
        }
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        // Hands the picker's result back to the preview as the system would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return data;
    }

    @Test
    public void musicFromTheDeviceAndFromTheAppComesBackToThePreviewAndMuteHolds() throws InterruptedException {
        skipInstructions();
        // Grants the audio permission and registers MusicProvider under the media authority, so
        // MediaStore queries reach it.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        Robolectric.setupContentProvider(MusicProvider.class, "media");
        RendererActivity activity = open(editorIntent(2));
        play(activity);

        View mute = activity.findViewById(IdResources.btn_audio_toggle);
        // Mute sets the player's volume to 0.
        mute.performClick();
        assertEquals(0f, shadowOf(activity.audioPlayer).getLeftVolume(), 0f);

        Intent device = pickMusic(activity, 1);
        // A device song comes back with isRawFile false, and the player switches to SONG's path.
        assertFalse(device.getBooleanExtra("isRawFile", true));
        assertEquals(Uri.parse(SONG), shadowOf(activity.audioPlayer).getSourceUri());
        // A new track keeps the mute.
        assertEquals(0f, shadowOf(activity.audioPlayer).getLeftVolume(), 0f);

        pickMusic(activity, 0);
        // The app track is matched by its raw resource id, looked up by name.
        int drums = FontLoader.getResourceId(app, "raw", "oldschool_drums");
        assertEquals(drums, shadowOf(activity.audioPlayer).getSourceResId());
        // Unmuting restores full volume, 1.
        mute.performClick();
        assertEquals(1f, shadowOf(activity.audioPlayer).getLeftVolume(), 0f);

        // The last pick wins: the result carries the bundled raw track.
        Intent result = done(activity);
        assertTrue(result.getBooleanExtra("isRawFile", false));
        assertEquals("oldschool_drums", result.getStringExtra("audioResId"));
    }

    @Test
    public void theSongsPageWorksAfterThePickerOrItsViewIsMadeAgain() throws InterruptedException {
        // Turned before the music permission was given: showing the songs page asks for it.
        ActivityController<AudioListActivity> picker = Robolectric.buildActivity(AudioListActivity.class).setup().recreate();
        AudioListActivity activity = picker.get();
        ((ViewPager) activity.findViewById(IdResources.audioViewPager)).setCurrentItem(1, false);
        // Showing the songs page without the permission must request READ_MEDIA_AUDIO as its first
        // permission.
        assertEquals("android.permission.READ_MEDIA_AUDIO", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Given in the settings: back on the page, its folder opens and back returns to the folders.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        Robolectric.setupContentProvider(MusicProvider.class, "media");
        // Pause and then resume play the return from the settings screen, after which the page
        // loads its folders.
        picker.pause().resume();
        RecyclerView folders = activity.findViewById(IdResources.folderRecyclerView);
        waitFor(() -> folders.getChildCount() > 0);
        folders.getChildAt(0).performClick();
        // Back inside a folder returns to the folder list instead of closing the picker.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, folders.getVisibility());

        // The page's view made again for the same fragment shows the folders again.
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detaching and then attaching destroys and rebuilds only the fragment's view. The rebuilt
        // folder list must fill again.
        Fragment songsPage = fragments.getFragments().stream().filter(f -> f instanceof MusicPickerFragment).findFirst().get();
        fragments.beginTransaction().detach(songsPage).commitNow();
        fragments.beginTransaction().attach(songsPage).commitNow();
        RecyclerView newFolders = songsPage.getView().findViewById(IdResources.folderRecyclerView);
        waitFor(() -> newFolders.getChildCount() > 0);
    }

    @Test
    public void exportsTheVideoToTheSaveFolderAndOpensTheShareScreen() throws InterruptedException {
        skipInstructions();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        RendererActivity activity = open(editorIntent(1));
        play(activity);

        // Export runs off the main thread; the wait ends when the share screen has been started.
        activity.findViewById(IdResources.lay_export).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // forImages false marks the share as a video.
        assertFalse(share.getBooleanExtra("forImages", true));
        File video = new File(share.getStringExtra("uri"));
        assertTrue(video.isFile());
        // The file must be in Poster Maker under the save directory, with a name of Video_
        // followed by digits and .mp4.
        assertEquals(new File(FontLoader.getSaveDirectory(), "Poster Maker"), video.getParentFile());
        assertTrue(video.getName().matches("Video_\\d+\\.mp4"));
    }

    private static void addEncoder(String name, MediaFormat format, int[] colorFormats) {
        // Adds an encoder for the given format to Robolectric's codec list so the exporter can
        // find one. colorFormats is null for the audio encoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(colorFormats).build()).build());
    }

    /** The device's video encoder: the end of its surface input comes out as its last, empty buffer. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceEncoder extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected void signalEndOfInputStream() {
            // Queues an empty END_OF_STREAM buffer through the real codec. dequeueInputBuffer(-1)
            // waits with no timeout for a free input buffer, so the encoder's output ends as it
            // would for surface input.
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Test
    @Config(shadows = ShadowSurfaceEncoder.class)
    public void aShortMonoTrackPlaysOnThroughTheWholeVideo() throws InterruptedException {
        // Adds a 720 by 1280 AVC encoder with surface input and a 44.1 kHz stereo AAC encoder.
        addEncoder("test.avc", MediaFormat.createVideoFormat("video/avc", 720, 1280), new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        addEncoder("test.aac", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), null);
        // The chosen song: 0.128 s of 8000 Hz mono sound, much shorter than the animation.
        MediaFormat mono = MediaFormat.createAudioFormat("audio/mpeg", 8000, 1);
        // 128000 µs is 0.128 s, and 0.128 s × 8000 samples/s × 2 bytes = 2048 bytes, which matches
        // the sample data registered next.
        mono.setLong(MediaFormat.KEY_DURATION, 128000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(SONG), mono, new byte[2048]);
        skipInstructions();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        // The song is chosen by path with isRawFile false, so the export reads it through the
        // extractor.
        RendererActivity activity = open(editorIntent(1).putExtra("isRawFile", false).putExtra("audioResId", SONG));
        play(activity);

        activity.findViewById(IdResources.lay_export).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Expected length: 3.5 × 8000 × 2 = 56000 bytes, about 27.3 passes over the 2048-byte
        // song.
        File video = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
        // The muxer stand-in writes the samples as they are: the song looped, 2 bytes a sample, for
        // the animation's 3.5 s (up to one 512-byte buffer more).
        assertEquals(3.5 * 8000 * 2, video.length(), 512);
    }

    @Test
    public void aFailedExportDeletesTheFileAndSaysSo() throws InterruptedException {
        // The device has encoders, but the chosen track holds no sound the exporter can read.
        addEncoder("test.avc", MediaFormat.createVideoFormat("video/avc", 720, 1280), new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        addEncoder("test.aac", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), null);
        skipInstructions();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        RendererActivity activity = open(editorIntent(1));
        play(activity);

        activity.findViewById(IdResources.lay_export).performClick();
        // The failure is shown as a toast; the wait ends at the first toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(StringResources.export_failed), ShadowToast.getTextOfLatestToast());
        // No share screen is started, and the save folder is absent or empty, so no partial video
        // remains.
        assertNull(shadowOf(activity).getNextStartedActivity());
        File[] left = new File(FontLoader.getSaveDirectory(), "Poster Maker").listFiles();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void aPosterWithATextEndingInALineBreakPlays() throws InterruptedException {
        // Stores a user template with one text item whose content ends in a line break. The
        // returned row id is the template the preview opens.
        int id = (int) TemplateDatabase.getInstance(app).insertTemplate("USER",
                new Template("lines", "", "", "", "Color", "", "", "FFFFFF", "1:1", "", 0, "", 0),
                Collections.singletonList(new TextItem("HH\n", "Cabin-Bold.ttf", Color.RED, 100, 0, 0, "C", "0", 0,
                        255, 0, 0, 300, 200, 0, 1)));
        skipInstructions();
        // isReady after play shows the preview was built despite the trailing line break.
        assertTrue(play(open(editorIntent(id))).isReady());
    }

    @Test
    public void aPosterThatCannotBeBuiltAsksForAReportByMail() throws InterruptedException {
        // A saved poster whose photo is gone.
        ContentValues poster = new ContentValues();
        poster.put("RESOURCE_NAME", "gone");
        poster.put("BACKGROUND_TYPE", "Temp_Path");
        poster.put("TEMP_PATH", "/sdcard/missing.png");
        poster.put("RATIO", "4:5");
        // A raw row with only these columns, so the template's photo path points at nothing.
        int id = (int) TemplateDatabase.getInstance(app).getWritableDatabase().insert("TEMPLATES", null, poster);
        skipInstructions();
        RendererActivity activity = open(editorIntent(id));
        GLTextureView view = activity.findViewById(IdResources.texture_view);
        // The surface is handed over directly instead of through play(), because this preview
        // never starts animating.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 400);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(IdResources.txt_report_issue) != null);
        assertFalse(view.isReady());
        View report = ShadowDialog.getLatestDialog().findViewById(IdResources.txt_report_issue);
        // The message beside the report link must show in full, as MainActivityTest.readsWhole
        // checks.
        assertTrue(MainActivityTest.readsWhole((TextView) ((ViewGroup) report.getParent()).getChildAt(0)));

        ShadowDialog.getLatestDialog().findViewById(IdResources.txt_report_issue).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals("mailto", mail.intent.getData().getScheme());
        // The mailto URI must carry the template id, URI-encoded.
        assertTrue(mail.intent.getData().toString().contains(Uri.encode("Template: " + id)));
        // Back from the mail app, the preview closes.
        shadowOf(activity).receiveResult(mail.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
