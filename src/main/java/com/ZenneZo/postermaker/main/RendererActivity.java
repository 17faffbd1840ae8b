/*
 * Previews an animated poster template on a GL texture view with a looping soundtrack, lets the
 * user pick one of three animation styles and a track, and then either returns those choices to
 * the caller or exports them to an MP4 file. onCreate reads the template id, animation type, audio
 * source and watermark flag from the launching intent, then posts a task that sizes the preview
 * once the root layout has a height, sometimes after a first-run instruction dialog. loadPreview
 * wires renderer callbacks so audio restarts with each finished animation pass and pauses with the
 * animation. Export passes a media permission check, then VideoExportTask writes the file off the
 * UI thread and hands off to an ad or the share screen. UI callbacks, renderer callbacks and the
 * export task all share mutable fields such as isPaused, isMuted, audioPlayer and outputPath.
 */
package com.ZenneZo.postermaker.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ZenneZo.postermaker.test.SimpleFontTextview;
import com.ZenneZo.postermaker.texture.GLTextureView;

import database.Template;
import database.TemplateDatabase;
import app.poster.render.ProgressDialog;
import video.encode.MediaExporter;
import app.templates.FontLoader;
import app.templates.LoadingDialog;
import listeners.ShareListener;
import helper.PermissionHelper;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;
import app.image.BitmapUtils;
import app.image.ExceptionLogger;

import java.io.File;
import java.util.Map;

public class RendererActivity extends AppCompatActivity implements View.OnClickListener, ShareListener {
    /**
     * Looping player for the chosen track; recreated on every track change and released in
     * onDestroy. It can be null when MediaPlayer.create fails, so every use checks it first.
     */
    MediaPlayer audioPlayer;
    SharedPreferences preferences;
    /**
     * Created in onCreate; its text is replaced by showProgress and by the renderer's progress
     * callback.
     */
    ProgressDialog progressDialog = null;
    /**
     * Set only when the application object is a MainApplication; onPostExecute checks it for null
     * to choose between showing an ad and opening the share screen directly.
     */
    private MainApplication app;
    private Context context;

    // Layouts
    private RelativeLayout rootLayout, animationOneLayout, animationTwoLayout, animationThreeLayout, styleLayout, audioLayout, optionsPanel, previewLayout;

    private Button audioToggleButton;
    private ImageButton playPauseButton;
    /**
     * Values 1, 2 and 3 match the three animation layouts; 2 is the default when the intent
     * carries no value.
     */
    private int animationType = 2;
    private int templateId;
    /**
     * Name of a raw resource, resolved to an id through FontLoader.getResourceId. It keeps its
     * last raw value after a switch to a file track, and exportVideo always resolves it.
     */
    private String audioResource = "oldschool_drums";
    /**
     * Non-null only while the track is a file or URI; null means a raw resource, and the done
     * handler derives its isRawFile extra from that.
     */
    private String audioPath = null;
    /**
     * Kept across track changes so a new player gets the same volume, and passed on to the share
     * screen.
     */
    private boolean isMuted = false;

    // View components
    private GLTextureView textureView;

    // Exporting
    private float screenWidth, contentHeight, scaledWidth, scaledHeight;
    /**
     * Written on the background thread in doInBackground, then read by onPostExecute and
     * openShareScreen.
     */
    private String outputPath = "";


    // UI Elements
    ImageView animationOneIcon, animationTwoIcon, animationThreeIcon, firstIcon, secondIcon;


    /**
     * Set when the renderer reports ready; onActivityResult consumes it once, so the first audio
     * pick after a render does not restart the animation.
     */
    private boolean skipNextResume = false;
    /**
     * True between onPause and onResume, and cleared again on any activity result;
     * onAnimationFinished reads it to keep the animation paused and the audio silent.
     */
    private boolean isPaused = false;
    /**
     * Passed to the renderer, to the exporter and back to the caller.
     */
    private boolean showWatermark = true;

    private ActivityResultLauncher<String[]> audioPermissionLauncher;
    private ActivityResultLauncher<String[]> mediaPermissionLauncher;
    /**
     * Passed to PermissionHelper on the rationale path and set true after the first such request
     * or any permission result.
     */
    private boolean permissionRequested = false;


    Typeface typeface;
    SimpleFontTextview firstLabel, secondLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the first layout already lacks the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.activity_renderer);
        getSupportActionBar().hide();
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        typeface = FontLoader.getSimpleTypeface(this);
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels; it is the width bound for both preview and export fitting in
        // loadPreview.
        screenWidth = metrics.widthPixels;

        firstIcon = findViewById(IdResources.img_first_icon);
        secondIcon = findViewById(IdResources.img_second_icon);
        firstLabel = findViewById(IdResources.txt_first_label);
        secondLabel = findViewById(IdResources.txt_second_label);


        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean supportsEs2;
        // reqGlEsVersion keeps the major version in its upper 16 bits, so this compares against
        // OpenGL ES 2.0. The renderer UI is only set up when the check passes; otherwise the
        // activity shows a toast and finishes.
        supportsEs2 = am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Dialog);

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // showProgress later makes the dialog non-cancelable while a preview loads.
        progressDialog.setCancelable(true);
        progressDialog.setContentView(LayoutResources.dialog_progress);

        if (supportsEs2) {
            rootLayout = findViewById(IdResources.lay_container);
            textureView = findViewById(IdResources.texture_view);
            previewLayout = findViewById(IdResources.lay_preview);
            animationOneLayout = findViewById(IdResources.lay_animation_one);
            animationTwoLayout = findViewById(IdResources.lay_animation_two);
            animationThreeLayout = findViewById(IdResources.lay_animation_three);
            animationOneIcon = findViewById(IdResources.img_animation_one);
            animationTwoIcon = findViewById(IdResources.img_animation_two);
            animationThreeIcon = findViewById(IdResources.img_animation_three);
            styleLayout = findViewById(IdResources.lay_style);
            audioLayout = findViewById(IdResources.lay_audio);
            optionsPanel = findViewById(IdResources.lay_options);
            audioToggleButton = findViewById(IdResources.btn_audio_toggle);
            playPauseButton = findViewById(IdResources.btn_play_pause);

            templateId = getIntent().getIntExtra("templateId", 0);
            animationType = getIntent().getIntExtra("mAnimationType", 2);

            // isRawFile defaults to true; the same audioResId extra is read either as a raw
            // resource name or as a URI string.
            boolean isRawFile = getIntent().getBooleanExtra("isRawFile", true);
            if (isRawFile) {
                audioResource = getIntent().getStringExtra("audioResId");
                audioPlayer = MediaPlayer.create(context, FontLoader.getResourceId(this, "raw", audioResource));
            } else {
                audioPath = getIntent().getStringExtra("audioResId");
                audioPlayer = MediaPlayer.create(context, Uri.parse(audioPath));
            }

            showWatermark = getIntent().getBooleanExtra("showWithWatermark", true);

            // MediaPlayer.create returns null on failure, so looping is only set when a player
            // exists.
            if (audioPlayer != null) {
                audioPlayer.setLooping(true);
            }
            // Posting defers this until after layout, so getHeight returns the measured height.
            // contentHeight adds the tab bar height, e.g. root 1600 plus tab 56 gives 1656 as the
            // export bound, while the on-screen view is fitted to the root height alone.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    int rootHeight = rootLayout.getHeight();
                    contentHeight = rootHeight + getResources().getDimension(DimenIds.tab_bar_height);


                    // True once the instruction dialog has been closed
                    boolean instructionShown = preferences.getBoolean("betaInstruction", false);
                    // On first launch the instruction dialog is shown, and its dismiss listener
                    // calls loadPreview; either way the preview loads after this check.
                    if (instructionShown) {
                        loadPreview(); // call immediately
                    } else {

                        // Show instructions dialog
                        showInstructionDialog();

                    }
                }
            });

            // A simulated tap on the matching layout runs the same selection path as a user tap.
            // Values other than 1 to 3 select no layout.
            if (animationType == 1) {
                findViewById(IdResources.lay_animation_one).performClick();
            } else if (animationType == 2) {
                findViewById(IdResources.lay_animation_two).performClick();
            } else if (animationType == 3) {
                findViewById(IdResources.lay_animation_three).performClick();
            }
        } else {
            Toast.makeText(this, getResources().getString(StringResources.device_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Both launchers are registered in onCreate, because the Activity Result API requires
        // registration before the activity is started.
        audioPermissionLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> onAudioPermissionResult(result)
                );

        mediaPermissionLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> onMediaPermissionResult(result)
                );


    }

    @Override
    public void onDestroy() {
        // Stops only a playing player, then releases it and nulls the field so later callbacks
        // skip it.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing track pauses the renderer and shows the play button; the user then
        // resumes through the button, which restarts the animation.
        isPaused = true;
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            textureView.setPaused(true);
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        // Highlights the first bottom item; exportVideo switches the highlight to the second, so
        // returning to the activity resets it.
        secondIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
        secondLabel.setTextColor(ContextCompat.getColor(context, ColorIds.unselected_color));
        firstIcon.setColorFilter(getResources().getColor(ColorIds.selected_color));
        firstLabel.setTextColor(ContextCompat.getColor(context, ColorIds.selected_color));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdResources.btn_back) {
            finish();
        } else if (v.getId() == IdResources.lay_animation_one) {
            // The stored type is used by the done and export paths; setAnimationType updates the
            // renderer at once, and only the chosen icon is tinted as selected.
            animationType = 1;
            textureView.setAnimationType(1);
            animationOneIcon.setColorFilter(getResources().getColor(ColorIds.selected_color));
            animationTwoIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
            animationThreeIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
        } else if (v.getId() == IdResources.lay_animation_two) {
            animationType = 2;
            textureView.setAnimationType(2);
            animationOneIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
            animationTwoIcon.setColorFilter(getResources().getColor(ColorIds.selected_color));
            animationThreeIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
        } else if (v.getId() == IdResources.lay_animation_three) {
            animationType = 3;
            textureView.setAnimationType(3);
            animationOneIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
            animationTwoIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
            animationThreeIcon.setColorFilter(getResources().getColor(ColorIds.selected_color));
        } else if (v.getId() == IdResources.lay_done) {
            // The result extras reuse the keys onCreate reads, except that the template id goes
            // back as oldTemplateId. The caller gets a raw name when audioPath is null, otherwise
            // the file path.
            boolean isRawResource = audioPath == null;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("oldTemplateId", templateId);
            resultIntent.putExtra("isRawFile", isRawResource);
            resultIntent.putExtra("audioResId", isRawResource ? audioResource : audioPath);
            resultIntent.putExtra("mAnimationType", animationType);
            resultIntent.putExtra("showWithWatermark", showWatermark);
            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (v.getId() == IdResources.lay_style) {
            // Shows the options panel and marks the style tab as the selected one.
            optionsPanel.setVisibility(View.VISIBLE);
            audioLayout.setBackgroundResource(DrawableIds.bg_tab_unselected);
            styleLayout.setBackgroundResource(DrawableIds.bg_tab_selected);
        } else if (v.getId() == IdResources.lay_audio) {
            // The audio picker only opens once the renderer is ready; its result arrives in
            // onActivityResult with code 598.
            if (textureView.isReady()) {
                startActivityForResult(new Intent(this, AudioListActivity.class), 598);
            }
        } else if (v.getId() == IdResources.lay_export) {


            // With permission the export starts at once. When a rationale is due, the helper gets
            // the app name and the permissionRequested flag; otherwise the launcher requests the
            // permission directly, and onMediaPermissionResult continues either path.
            PermissionHelper.PermissionType mediaType =
                    PermissionHelper.PermissionType.MEDIA;

            if (PermissionHelper.hasPermission(this, mediaType)) {
                exportVideo();

            } else if (PermissionHelper.shouldShowRationale(this, mediaType)) {

                PermissionHelper.requestPermission(this, getApplication().getString(StringResources.app_name), permissionRequested, mediaType, mediaPermissionLauncher);

                permissionRequested = true;

            } else {
                PermissionHelper.requestPermission(
                        mediaPermissionLauncher,
                        mediaType
                );
            }




        } else if (v.getId() == IdResources.btn_play_pause) {
            // Ignored until the renderer reports it is ready.
            if (textureView.isReady()) {
                textureView.restartAnimation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning activity clears the paused flag before the request code is checked.
        isPaused = false;
        // Code 478 is the email intent started by sendReportEmail, so returning from it closes
        // this activity.
        if (requestCode == 478) {
            finish();
        }
        // Code 598 is the audio picker; it returns isRawFile and the track in resourcePath, and
        // the old player is stopped and released before it is replaced.
        if (resultCode == RESULT_OK && requestCode == 598) {
            boolean isRawResource = data.getBooleanExtra("isRawFile", true);
            String audioFile = data.getStringExtra("resourcePath");
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.release();
            }
            if (isRawResource) {
                audioPath = null;
                int resId = FontLoader.getResourceId(this, "raw", audioFile);
                audioResource = audioFile;
                audioPlayer = MediaPlayer.create(context, resId);
            } else {
                audioPath = audioFile;
                audioPlayer = MediaPlayer.create(context, Uri.parse(audioPath));
            }
            if (audioPlayer != null) {
                audioPlayer.setLooping(true);

                // The mute state survives the change of track: the new player gets volume 0 or 1
                // and the button icon to match.
                if (!isMuted) {
                    audioPlayer.setVolume(1, 1);
                    audioToggleButton.setBackgroundResource(DrawableIds.ic_volume_on);
                } else {
                    audioPlayer.setVolume(0, 0);
                    audioToggleButton.setBackgroundResource(DrawableIds.ic_volume_off);
                }
            }

            // A running animation restarts so the new track starts in step with it, unless the
            // one-time skip flag set by onRenderReady is pending, in which case the flag is
            // cleared instead.
            if (textureView.isAnimating()) {
                if (skipNextResume) {
                    skipNextResume = false; // reset for next time
                } else {
                    textureView.restartAnimation();
                }
            }


        }
    }

    /**
     * Chooses recording dimensions: by default screen width by contentHeight, replaced by a
     * non-empty template ratio "W:H" parsed as two integers, or for Temp_Path templates by the
     * image's pixel size, which inJustDecodeBounds reads without allocating a bitmap.
     */
    private void loadPreview() {
        showProgress();
        TemplateDatabase dbHelper = TemplateDatabase.getInstance(context);
        Template selectedTemplate = dbHelper.getTemplate(templateId);
        dbHelper.close();
        int[] recordingDimensions = new int[]{(int) screenWidth, (int) contentHeight};
        String aspectRatio = selectedTemplate.getRatio();
        if (!"".equals(aspectRatio)) {
            String[] parts = aspectRatio.split(":");
            recordingDimensions[0] = Integer.parseInt(parts[0]);
            recordingDimensions[1] = Integer.parseInt(parts[1]);
        } else if (selectedTemplate.getType().equals("Temp_Path")) {
            File imageFile = new File(selectedTemplate.getTempPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            recordingDimensions[0] = options.outWidth;
            recordingDimensions[1] = options.outHeight;
        }
        // Two fits of the same aspect: finalDimensions within screen width by contentHeight drives
        // rendering and export, and displayDimensions within the root height sizes the on-screen
        // view.
        int[] finalDimensions = BitmapUtils.fitAspect(recordingDimensions[0], recordingDimensions[1], (int) this.screenWidth, (int) this.contentHeight);
        int[] displayDimensions = BitmapUtils.fitAspect(recordingDimensions[0], recordingDimensions[1], (int) this.screenWidth, rootLayout.getHeight());
        // Odd sizes are lowered by one, e.g. 1081x1351 becomes 1080x1350, so both are even as
        // 4:2:0 video encoding requires.
        if (finalDimensions[0] % 2 != 0) {
            finalDimensions[0]--;
        }
        if (finalDimensions[1] % 2 != 0) {
            finalDimensions[1]--;
        }
        scaledWidth = finalDimensions[0];
        scaledHeight = finalDimensions[1];
        // The view gets the display size and is centered in its parent, whatever the aspect ratio.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayDimensions[0], displayDimensions[1]);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textureView.setLayoutParams(params);
        textureView.setTextureAnimListener(new GLTextureView.TextureAnimationListener() {

            @Override
            public void onRenderReady() {
                // Readiness sets the one-time skip flag read by onActivityResult and closes the
                // loading dialog.
                skipNextResume = true;
                progressDialog.dismiss();
            }

            @Override
            public void onAnimationFinished() {
                // The UI changes are posted with runOnUiThread, so this callback does not have to
                // arrive on the UI thread. The play button is hidden unless the activity is
                // paused, in which case the renderer is also held paused.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        playPauseButton.setVisibility(View.GONE);
                        if (isPaused) {
                            textureView.setPaused(true);
                            playPauseButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Each finished pass rewinds the track and plays it from the start, keeping audio
                // in step with the animation, except while the activity is paused.
                if (audioPlayer != null) {
                    if (!isPaused) {
                        audioPlayer.seekTo(0);
                        audioPlayer.start();

                    }

                }
            }

            @Override
            public void onAnimationPaused() {
                // Pauses the track and shows the play button, but only when a player exists.
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRenderProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Produces text such as "(42%) " followed by the rendering string.
                        progressDialog.setProgressText("(" + progress + "%) " + getResources().getString(StringResources.rendering_progress));
                    }
                });
            }

            @Override
            public void onRestartRequested() {
                // Reloads the same template with the current type and even sizes, so a newly
                // chosen animation type takes effect on restart.
                showProgress();
                textureView.loadTemplate(templateId, animationType, scaledWidth, scaledHeight, showWatermark);
            }
        });
        textureView.setListener(new GLTextureView.ExportRequestListener() {
            @Override
            public void onExportRequested(String reportDetails) {
                // The renderer supplies the details text, which goes into the report dialog and
                // from there into the email body.
                showReportDialog(reportDetails);
            }
        });
        // Loads only after the listeners are attached, so the first callbacks are not missed.
        textureView.loadTemplate(templateId, animationType, scaledWidth, scaledHeight, showWatermark);
        textureView.setOpaque(false);
        textureView.setVisibility(View.VISIBLE);
        audioToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between volume 0 and 1 and swaps the icon; with no player, neither the
                // state nor the icon changes.
                if (audioPlayer != null) {
                    if (isMuted) {
                        audioPlayer.setVolume(1, 1);
                        audioToggleButton.setBackgroundResource(DrawableIds.ic_volume_on);
                        isMuted = false;
                    } else {
                        audioPlayer.setVolume(0, 0);
                        audioToggleButton.setBackgroundResource(DrawableIds.ic_volume_off);
                        isMuted = true;
                    }
                }
            }
        });


    }

    private void exportVideo() {
        // Highlights the second bottom item while exporting; onResume switches back to the first.
        firstIcon.setColorFilter(getResources().getColor(ColorIds.unselected_color));
        firstLabel.setTextColor(ContextCompat.getColor(context, ColorIds.unselected_color));
        secondIcon.setColorFilter(getResources().getColor(ColorIds.selected_color));
        secondLabel.setTextColor(ContextCompat.getColor(context, ColorIds.selected_color));
        // The raw id comes from audioResource even for file tracks; the exporter also reads
        // audioPath from the activity. The even scaled sizes are passed both as target and as
        // source size.
        new VideoExportTask(context, FontLoader.getResourceId(this, "raw", audioResource), templateId,
                (int) scaledWidth, (int) scaledHeight, (int) scaledWidth, (int) scaledHeight).execute();
    }

    /**
     * Inner AsyncTask that reads the activity's audioPath, animationType, showWatermark and player
     * directly. onPreExecute runs on the UI thread, doInBackground runs on a worker thread and
     * sets outputPath, and onPostExecute uses that path.
     */
    public class VideoExportTask extends AsyncTask<String, Integer, Boolean> {

        private Context context;
        private int audioId;
        private int templateId;
        private int targetWidth, targetHeight, sourceWidth, sourceHeight;
        private LoadingDialog loadingDialog;

        // constructor
        public VideoExportTask(Context context, int audioId, int templateId,
                               int targetWidth, int targetHeight, int sourceWidth, int sourceHeight) {

            this.context = context;
            this.audioId = audioId;
            this.templateId = templateId;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = LoadingDialog.getInstance();

            loadingDialog.show(context, false, null);


            // Pauses the track and, if it is animating, the renderer during export; any exception
            // here is only printed so the export still runs.
            try {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    if (textureView != null && textureView.isAnimating()) {
                        textureView.setPaused(true);
                        playPauseButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        @Override
        protected Boolean doInBackground(String... params) {
            // Any Throwable from creating the folder or file, or from the exporter, is logged and
            // turns the result into false.
            boolean success = true;
            MediaExporter exporter = new MediaExporter();

            try {


                // A failed mkdirs is only logged; the later createNewFile then throws and the
                // export reports failure.
                File outputDir = new File(FontLoader.getSaveDirectory(), "Poster Maker");
                if (!outputDir.exists() && !outputDir.mkdirs()) {
                    Log.d("", "Can't create directory to save image.");
                }
                // The millisecond timestamp keeps names apart between exports.
                String fileName = "Video_" + System.currentTimeMillis() + ".mp4";
                outputPath = outputDir.getPath() + File.separator + fileName;

                File file = new File(outputPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                exporter.export(audioPath, audioId, context, targetWidth, targetHeight, sourceWidth, sourceHeight, templateId, outputPath, animationType, showWatermark);
            } catch (Throwable th) {
                new ExceptionLogger().logException(th, "Unexpected Exception");
                th.printStackTrace();
                success = false;
            }


            return success;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.dismiss();
            if (success) {
                // The media scanner broadcast makes the new file visible to gallery apps. This
                // activity is passed to the ad manager as the ShareListener whose openShareScreen
                // follows the ad; without a MainApplication the share screen opens directly.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath)));
                sendBroadcast(scanIntent);
                if(app!=null){
                    app.adManager.showAd(RendererActivity.this,RendererActivity.this);
                }else{
                    openShareScreen();
                }

            } else {
                // A partly written file is deleted before the failure toast.
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(context, getResources().getString(StringResources.export_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendReportEmail(String reportDetails) {
        // Subject, body and details are each URI-encoded into a mailto URI, so ACTION_SENDTO only
        // matches email apps.
        String uriText = "mailto:feedback@mail.example?cc=&subject=" + Uri.encode(getResources().getString(StringResources.app_name) + " V1.7 9") + "&body=" + Uri.encode(getResources().getString(StringResources.report_email_body)) + "\n\n" + Uri.encode(reportDetails);
        Uri uri = Uri.parse(uriText);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

        sendIntent.setData(uri);

        try {
            // Started with code 478 so onActivityResult finishes the activity on return. If no
            // email app can handle it, the error is logged, a toast is shown and the activity
            // finishes.
            startActivityForResult(sendIntent, 478);
        } catch (Exception e) {
            new ExceptionLogger().logException(e, "ActivityNotFoundException : No email client found");
            Toast.makeText(RendererActivity.this, getResources().getString(StringResources.no_email_client), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showInstructionDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResources.dialog_instruction);
        final TextView title = dialog.findViewById(IdResources.txt_title);
        title.setText(getString(StringResources.instruction_title));
        final TextView guidelines = dialog.findViewById(IdResources.txt_guidelines);
        guidelines.setText(getString(StringResources.instruction_line_one) + "\n" + getString(StringResources.instruction_line_two));
        ImageView closeDialogButton = dialog.findViewById(IdResources.btn_close);
        // Only the close button saves betaInstruction, so later launches skip the dialog.
        // Dismissing by back still loads the preview, but the dialog shows again next time.
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("betaInstruction", true);
                editor.commit();
                dialog.dismiss();
            }
        });
        dialog.show();

        // When dismissed, call loadPreview()
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loadPreview();
            }
        });
    }

    private void showReportDialog(String reportDetails) {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Non-cancelable: the report button is the only way out, and it goes on to the email
            // flow.
            dialog.setCancelable(false);
            dialog.setContentView(LayoutResources.dialog_report_issue);
            TextView reportIssueButton = dialog.findViewById(IdResources.txt_report_issue);
            reportIssueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sendReportEmail(reportDetails);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Showing Dialog Exception.");
        }
    }

    private void showProgress() {
        progressDialog.setProgressText(getResources().getString(StringResources.loading_preview));
        // Non-cancelable while the preview loads; onRenderReady or onAnimationFinished dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The result map is ignored and permission is checked again through the helper. When granted,
     * the audio picker opens with code 598; otherwise the helper asks again on the rationale path.
     */
    private void onAudioPermissionResult(Map<String, Boolean> result) {

        PermissionHelper.PermissionType audioType =
                PermissionHelper.PermissionType.AUDIO;

        if (PermissionHelper.hasPermission(this, audioType)) {
            startActivityForResult(new Intent(this, AudioListActivity.class), 598);
        } else {

            PermissionHelper.requestPermission(this, getResources().getString(StringResources.app_name), permissionRequested, audioType, audioPermissionLauncher);
        }
        permissionRequested = true;
    }

    /**
     * Same flow as the audio handler, but a grant starts exportVideo.
     */
    private void onMediaPermissionResult(Map<String, Boolean> result) {

        PermissionHelper.PermissionType mediaType =
                PermissionHelper.PermissionType.MEDIA;

        if (PermissionHelper.hasPermission(this, mediaType)) {
            exportVideo();
        } else {
            PermissionHelper.requestPermission(this, getResources().getString(StringResources.app_name), permissionRequested, mediaType, mediaPermissionLauncher);
        }
        permissionRequested = true;
    }


    /**
     * The ShareListener callback, also called directly after export; outputPath goes in the uri
     * extra with flags for video mode and the mute state.
     */
    @Override
    public void openShareScreen() {
        Intent intent = new Intent(RendererActivity.this, ShareImageActivity.class);
        intent.putExtra("uri", outputPath);
        intent.putExtra("fromEditor", true);
        intent.putExtra("forImages", false);
        intent.putExtra("isMediaPlayerMuted", isMuted);
        startActivity(intent);
    }
}
