/*
 * Runs the app's home screen and, on each start, moves stored template image files into the
 * app-specific pictures directory. onCreate builds the menu cards, fonts and ad state, registers
 * two media-permission launchers, then starts a background count of the template rows in
 * TemplateDatabase. If the count is above zero and media permission is held or granted,
 * MigrationTask calls migrateItem for each row. migrateItem either rewrites the stored path or
 * calls migrateFile, which copies the file with copyFile and updates the row. When every item
 * succeeds the old files are deleted; any failure opens an error dialog whose email body carries
 * per-kind details and a DCIM storage report. The handler, dotsRunnable, permissionRequested and
 * lastClickTime fields are shared between the UI callbacks and the progress animation.
 */
package com.ZenneZo.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.msl.textmodule.AutoResizeTextView;

import app.res.AnimIds;
import app.res.ArrayResources;
import app.res.IdResources;
import app.res.LayoutResources;
import app.res.StringResources;

import app.templates.FontLoader;
import app.templates.MigrationResult;

import app.image.BackgroundTask;
import app.image.ExceptionLogger;

import database.TemplateDatabase;

import utils.AppInfo;
import helper.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created while the activity is being constructed, so it posts to the main looper;
     * startDotsAnimation schedules on it, and hideProgress and onDestroy remove from it.
     */
    private Handler handler = new Handler();
    /**
     * Set by startDotsAnimation; the field holds the same instance that is posted, so
     * removeCallbacks can cancel the pending tick.
     */
    private Runnable dotsRunnable;
    /**
     * Cycles through 0 to 3 to choose how many dots follow the progress label; it keeps its value
     * between ticks.
     */
    private int dotsState = 0;
    /**
     * Uptime in milliseconds of the last accepted click. Starting at 0 lets the first click pass,
     * because uptime is then well past 1500 ms.
     */
    private long lastClickTime = 0;
    private boolean dataStored = false;
    /**
     * Passed to PermissionHelper.requestPermission so it can tell a first request from a repeat.
     * It becomes true after any launcher callback or gallery rationale request and is never reset.
     */
    private boolean permissionRequested = false;
    public SharedPreferences appPrefs;
    SharedPreferences defaultPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Width in pixels read in onCreate before any card is resized, because setCardWidth's posted
     * runnables read it later.
     */
    private int screenWidth;
    /**
     * Kept so onDestroy can cancel the count if it is still running.
     */
    private BackgroundTask migrationCountTask = null;
    /**
     * Both launchers are registered in onCreate; the migration one resumes migration and the
     * gallery one opens GalleryActivity once media permission is granted.
     */
    private ActivityResultLauncher migrationPermissionLauncher;
    private ActivityResultLauncher galleryPermissionLauncher;

    private Typeface titleTypeface;
    private Typeface mainTypeface;
    private AutoResizeTextView titleText;
    private Animation titleAnimation;
    /**
     * contentLayout and progressText swap visibility whenever a progress phase starts or ends;
     * actionsLayout is also hidden during MigrationTask.
     */
    LinearLayout contentLayout;
    LinearLayout premiumLayout;
    TextView statusText;
    TextView premiumText;
    TextView progressText;
    private RelativeLayout actionsLayout;
    /**
     * Stays null when the application object is not a MainApplication, so every ad or premium call
     * checks it first.
     */
    private MainApplication app;


    /**
     * Removes an original file after a fully successful migration and broadcasts a media-scan
     * intent for its URI, so the media index drops the entry. Returns false when the file is
     * absent, when delete fails or when an exception is caught.
     */
    private boolean deleteMigratedFile(String dataPath) {

        boolean deleted = false;

        try {
            File fileToMigrate = new File(dataPath);

            if(fileToMigrate.exists()) {
                // Delete the file
                deleted = fileToMigrate.delete();
                // The scan intent is sent whether or not delete succeeded, because the broadcast
                // does not depend on the returned flag.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(fileToMigrate)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleted;

    }

    /**
     * Builds the diagnostic text that goes into the error email. For each public DCIM entry whose
     * absolute path contains the stickers folder name, it appends a count of items in the
     * category1 and Mydesigns subfolders. When a subfolder is missing, the count covers the
     * matched folder itself instead. A line reads like "<path>/category1 No. of Items 12" followed
     * by a newline.
     */
    private String buildStorageReport() {

        StringBuilder report = new StringBuilder();

        try {
            File[] dcimFiles = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();

            // listFiles returns null when DCIM is not a readable directory, and the report then
            // stays empty.
            if(dcimFiles != null) {

                for (File dcimFile : dcimFiles) {

                    Log.i("file1", "" + dcimFile.getAbsolutePath());

                    String dcimFilePath = dcimFile.getAbsolutePath();

                    // This is a substring test, so every DCIM entry whose path contains the name
                    // is reported, not just an exact match.
                    if(dcimFilePath.contains("Poster Maker Stickers")) {

                        File dcimImageFolder = new File(dcimFilePath);

                        if(dcimImageFolder.isDirectory()) {

                            File category1Folder = new File(dcimFilePath + File.separator + "category1");
                            File mydesignsFolder = new File(dcimFilePath + File.separator + "Mydesigns");

                            // If category1 is absent, the matched folder is counted in its place.
                            // When Mydesigns is also absent, that same folder line appears twice
                            // in the report.
                            if (category1Folder.exists() && category1Folder.isDirectory()) {
                                File[] category1Files = category1Folder.listFiles();
                                if(category1Files != null) {
                                    int numberOfItems = category1Files.length;
                                    report.append(category1Folder.getAbsolutePath()).append(" No. of Items ").append(numberOfItems).append("\n");
                                }
                                else {
                                    report.append(category1Folder.getAbsolutePath()).append(" File Readable ").append(category1Folder.canRead()).append("\n");
                                }
                            } else {
                                File[] folderFiles = dcimImageFolder.listFiles();
                                if(folderFiles != null) {
                                    int numberOfItems = folderFiles.length;
                                    report.append(dcimFilePath).append(" No. of Items ").append(numberOfItems).append("\n");
                                }
                                else {
                                    report.append(dcimFilePath).append(" File Readable ").append(dcimImageFolder.canRead()).append("\n");
                                }

                            }

                            if (mydesignsFolder.exists() && mydesignsFolder.isDirectory()) {
                                File[] mydesignsFiles = mydesignsFolder.listFiles();
                                if(mydesignsFiles != null) {
                                    int numberOfItems = mydesignsFiles.length;
                                    report.append(mydesignsFolder.getAbsolutePath()).append(" No. of Items ").append(numberOfItems).append("\n");
                                }
                                else {
                                    report.append(mydesignsFolder.getAbsolutePath()).append(" File Readable ").append(mydesignsFolder.canRead()).append("\n");
                                }
                            } else {
                                File[] folderFiles = dcimImageFolder.listFiles();
                                if(folderFiles != null) {
                                    int numberOfItems = folderFiles.length;
                                    report.append(dcimFilePath).append(" No. of Items ").append(numberOfItems).append("\n");
                                }
                                else {
                                    report.append(dcimFilePath).append(" File Readable ").append(dcimImageFolder.canRead()).append("\n");
                                }
                            }
                        }
                        else {
                            // The entry matched the name but is not a directory, so its readable
                            // flag is reported on its own.
                            report.append(dcimFilePath).append(" File Readable ").append(dcimImageFolder.canRead()).append("\n");
                        }

                    }

                }
            }



        }
        catch (Error|Exception e) {
            e.printStackTrace();
            report.append(" Error "+e.getMessage());
        }

        return report.toString();

    }

    /**
     * Called by migrationPermissionLauncher. It ignores the grants map and checks the permission
     * again. When granted it starts MigrationTask; otherwise it asks again through
     * PermissionHelper. The flag is set to true afterwards, so a second denial is passed in as a
     * repeat request.
     */
    private void onMigrationPermissionResult(Map<String, Boolean> grants) {

        if(PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.MEDIA))
        {
            new MigrationTask().execute();
        }
        else {
            PermissionHelper.requestPermission(
                    this,
                    getResources().getString(StringResources.e),
                    permissionRequested,
                    PermissionHelper.PermissionType.MEDIA,
                    migrationPermissionLauncher
            );

        }

        permissionRequested = true;
    }

    /**
     * Same flow as the migration callback, except that success opens GalleryActivity and a repeat
     * request reuses galleryPermissionLauncher.
     */
    private void onGalleryPermissionResult(Map<String, Boolean> grants) {

        if(PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.MEDIA))
        {
            startActivity(new Intent(MainActivity.this, GalleryActivity.class));
        }
        else {
            PermissionHelper.requestPermission(
                    this,
                    getResources().getString(StringResources.e),
                    permissionRequested,
                    PermissionHelper.PermissionType.MEDIA,
                    galleryPermissionLauncher
            );
        }

        permissionRequested = true;
    }

    /**
     * Shows a cancelable dialog with title and message. subject and body are not shown on screen;
     * they feed the email the send button composes.
     */
    private void showErrorDialog(String title, String message, String subject, String body) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(LayoutResources.q);

        // Title
        TextView tvTitle = dialog.findViewById(IdResources.s7);
        tvTitle.setTypeface(titleTypeface);
        tvTitle.setText(title);

        // Description
        TextView tvDescription = dialog.findViewById(IdResources.n6);
        tvDescription.setTypeface(titleTypeface);
        tvDescription.setText(message);

        // Ok Button
        Button okButton = dialog.findViewById(IdResources.U);
        okButton.setTypeface(titleTypeface);
        okButton.setText(getResources().getString(StringResources.A0));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Send Email Button

        Button sendbutton = dialog.findViewById(IdResources.K);
        sendbutton.setTypeface(titleTypeface);
        sendbutton.setText(getResources().getString(StringResources.T0));
        sendbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the email app opens, so a failure to launch
                // leaves no dialog on screen.
                dialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                // EXTRA_EMAIL takes an array; here it holds a single recipient read from a string
                // resource.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(StringResources.U)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringResources.e) + " V1.7 9");
                // Email text order: subject, a blank line, body, a blank line, a resource label,
                // then device details from AppInfo.
                emailIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n\n" + body + "\n\n" + getResources().getString(StringResources.W)+ "\n" + AppInfo.getDeviceInfo(MainActivity.this));
                try {
                    startActivity(emailIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    new ExceptionLogger().logException(ex, "Exception");
                }
            }
        });
        dialog.show();
    }

    /**
     * Debounces taps by allowing at most one accepted click per 1500 ms of uptime. For example, a
     * click at 10000 ms passes and one at 11000 ms is rejected. A rejected click does not update
     * lastClickTime, so a click at 11600 ms passes. elapsedRealtime is unaffected by changes to
     * the wall clock.
     */
    private boolean isClickAllowed() {
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;

        if (elapsedTime < 1500) {
            return false;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Copies one file into a kind-specific subfolder of the app's external pictures directory and
     * points its database row at the copy. The returned result always carries the source path and
     * the kind name. success is true only when both the copy and the row update succeed, and any
     * thrown Error or Exception becomes a failed result holding its message.
     */
    private MigrationResult migrateFile(File dataFile, TemplateFileInfo dataFileInfo) {

        MigrationResult result = null;
        boolean success = true;

        String subfolder = "";

        // Thumbnails go to "Mydesigns" and template or sticker files go to "category1". Any other
        // kind leaves subfolder empty, so the file lands directly in the Pictures directory.
        if(dataFileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_MASTER_THUMB || dataFileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_THUMB) {
            subfolder = "Poster Maker Stickers" + File.separator + "Mydesigns";
        }
        else if(dataFileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {
            subfolder = "Poster Maker Stickers" + File.separator + "category1";
        }
        else if(dataFileInfo.getKind() == TemplateFileInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {
            subfolder = "Poster Maker Stickers" + File.separator + "category1";
        }

        try {
            File parentDir;
            File fileDir;
            File file;

            // App-specific pictures directory
            parentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            // Create child dir
            fileDir = new File(parentDir, subfolder);

            // A missing folder that cannot be created raises an exception, which the catch below
            // turns into a failed result with that resource message.
            if(!fileDir.exists() && !fileDir.mkdirs()) {
                throw new RuntimeException(getResources().getString(StringResources.Q));
            }

            // The copy keeps the source file name. An existing file of that name is reused, and
            // FileOutputStream truncates it before writing.
            final String filePath = fileDir.getPath() + File.separator + dataFile.getName();

            file = new File(filePath);

            if(file.exists() || file.createNewFile()) {

                // Copy The File
                success = copyFile(dataFile, file);

                if(success) {

                    String dataPath = file.getAbsolutePath();

                    boolean dbMigrated = false;

                    TemplateDatabase templateDatabase = TemplateDatabase.getInstance(MainActivity.this);

                    // This branch is chosen by kind in the same order as the folder choice above,
                    // so each kind updates its own column via its row id.
                    if (dataFileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_MASTER_THUMB) {

                        dbMigrated = templateDatabase.updateMasterThumb(dataPath, dataFileInfo.getRowId());

                    } else if (dataFileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_THUMB) {

                        dbMigrated = templateDatabase.updateTemplateThumb(dataPath, dataFileInfo.getRowId());

                    } else if (dataFileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {

                        // Any colon-separated parts after the file path are carried over to the
                        // new path. For example, "/old/t.png:5:7" splits into three parts and
                        // "/new/t.png" becomes "/new/t.png:5:7". The thumbnail kinds store the
                        // bare path.
                        String[] tempPaths = dataFileInfo.getPath().split(":");

                        if (tempPaths.length > 1) {
                            for (int k = 1; k < tempPaths.length; k++) {
                                dataPath = String.format("%s:%s", dataPath, tempPaths[k]);
                            }
                        }

                        dbMigrated = templateDatabase.updateTempPath(dataPath, dataFileInfo.getRowId());

                    } else if (dataFileInfo.getKind() == TemplateFileInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {

                        String[] stickerPaths = dataFileInfo.getPath().split(":");

                        if (stickerPaths.length > 1) {
                            for (int k = 1; k < stickerPaths.length; k++) {
                                dataPath = String.format("%s:%s", dataPath, stickerPaths[k]);
                            }
                        }

                        dbMigrated = templateDatabase.updateStickerPath(dataPath, dataFileInfo.getRowId());

                    }

                    templateDatabase.close();

                    if(dbMigrated) {
                        // On success the message is resource f0. On a failed row update the
                        // message is g0 followed by the new path, while the copy stays in place.
                        result = new MigrationResult(dataFile.getAbsolutePath(), true, String.format("%s", getResources().getString(StringResources.f0)), dataFileInfo.getKind().name());
                    } else {
                        result = new MigrationResult(dataFile.getAbsolutePath(), false, String.format("%s %s", getResources().getString(StringResources.g0), dataPath), dataFileInfo.getKind().name());
                    }

                }
                else {
                    // Copy failure: the message lists both the source and the target path.
                    result = new MigrationResult(dataFile.getAbsolutePath(), false, String.format("%s\n%s %s\n%s %s", getResources().getString(StringResources.l1), getResources().getString(StringResources.l0), dataFile.getAbsolutePath(), getResources().getString(StringResources.F0), file.getAbsolutePath()), dataFileInfo.getKind().name());
                }

            }
            else {
                // Reached when the target file neither exists nor could be created.
                result = new MigrationResult(dataFile.getAbsolutePath(), false, String.format("%s %s", getResources().getString(StringResources.G0), file.getAbsolutePath()), dataFileInfo.getKind().name());
            }
        }
        catch (Error | Exception ex) {
            ex.printStackTrace();
            result = new MigrationResult(dataFile.getAbsolutePath(), false, ex.getMessage(), dataFileInfo.getKind().name());
        }

        return result;

    }

    /**
     * Streams src into dst in 1024-byte chunks and returns true only if opening, every read and
     * every write succeed. try-with-resources closes both streams on every path. An empty source
     * yields an empty target and true.
     */
    public static boolean copyFile(File src, File dst)
    {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, and returns 0 only for a zero-length buffer,
                // which this one is not, so > 0 ends the loop at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Ends the count phase: it stops the dots loop before showing the menu again, so no later tick
     * rewrites progressText while it is hidden.
     */
    private void hideProgress() {
        handler.removeCallbacks(dotsRunnable);
        contentLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
    }

    /**
     * Decides per database row how its file is handled, based on the first colon-separated part of
     * the stored path. A part containing "/." is treated as an old path. If it is missing, the
     * column is cleared and the result is success. If it is unreadable, only the stored path is
     * rewritten and the result is failure. If it is readable, it is copied through migrateFile. A
     * part containing "/1" is checked for existence and readability before migrateFile. Anything
     * else gives a failure with message e0.
     */
    public MigrationResult migrateItem(TemplateFileInfo fileInfo) {

        MigrationResult result = null;

        // A path without a colon gives a one-element array, so dataPaths[0] is the whole path.
        String[] dataPaths = fileInfo.getPath().split(":");

        final File dataFile = new File(dataPaths[0]);

        if(dataPaths[0].contains("/.")) { // Old File Path

            final String dataPath = dataPaths[0];

            if(!dataFile.exists()) { // file not exist

                boolean dbUpdated = false;

                TemplateDatabase templateDatabase = TemplateDatabase.getInstance(MainActivity.this);

                if(fileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_MASTER_THUMB) {

                    // Clearing the column to an empty string removes the reference to a file that
                    // no longer exists.
                    dbUpdated = templateDatabase.updateMasterThumb("", fileInfo.getRowId());

                }
                else if(fileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_THUMB) {

                    dbUpdated = templateDatabase.updateTemplateThumb("", fileInfo.getRowId());

                }
                else if(fileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {

                    dbUpdated = templateDatabase.updateTempPath("", fileInfo.getRowId());

                }
                else if(fileInfo.getKind() == TemplateFileInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {

                    dbUpdated = templateDatabase.updateStickerPath("", fileInfo.getRowId());

                }

                templateDatabase.close();

                String dbMessage = dbUpdated ? getResources().getString(StringResources.f0) : getResources().getString(StringResources.g0);

                // This case counts as success even if the row update failed; the update outcome
                // only changes the message text.
                return new MigrationResult(dataFile.getAbsolutePath(), true, "" + dbMessage + " " + getResources().getString(StringResources.d0), fileInfo.getKind().name());

            }

            else if(!dataFile.canRead()) {  // check old filepath readable

                // Every "/." becomes "/1". For example, "/a/.b/c.png" becomes "/a/1b/c.png", and
                // for temp and sticker kinds a stored ":2" suffix is re-appended to give
                // "/a/1b/c.png:2".
                String migratedPath = dataPath.replace("/.", "/1");

                boolean dbUpdated = false;

                TemplateDatabase templateDatabase = TemplateDatabase.getInstance(MainActivity.this);

                if(fileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_MASTER_THUMB) {

                    dbUpdated = templateDatabase.updateMasterThumb(migratedPath, fileInfo.getRowId());

                }
                else if(fileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_THUMB) {

                    dbUpdated = templateDatabase.updateTemplateThumb(migratedPath, fileInfo.getRowId());

                }
                else if(fileInfo.getKind() == TemplateFileInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {

                    if(dataPaths.length > 1) {
                        for(int k = 1; k<dataPaths.length; k++) {
                            migratedPath = String.format("%s:%s", migratedPath, dataPaths[k]);
                        }
                    }

                    dbUpdated = templateDatabase.updateTempPath(migratedPath, fileInfo.getRowId());

                }
                else if(fileInfo.getKind() == TemplateFileInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {

                    if(dataPaths.length > 1) {
                        for(int k = 1; k< dataPaths.length; k++) {
                            migratedPath = String.format("%s:%s", migratedPath, dataPaths[k]);
                        }
                    }

                    dbUpdated = templateDatabase.updateStickerPath(migratedPath, fileInfo.getRowId());

                }

                templateDatabase.close();

                String dbMessage = dbUpdated ? getResources().getString(StringResources.f0) : getResources().getString(StringResources.g0);

                // The result is a failure, so in MigrationTask the run can no longer count as
                // fully successful and no original is deleted. Its path is the full stored value,
                // suffix included.
                return new MigrationResult(fileInfo.getPath(), false, String.format("%s %s %s %s %s", dbMessage, getResources().getString(StringResources.H0), migratedPath,getResources().getString(StringResources.c0), dataFile.getAbsolutePath()), fileInfo.getKind().name());

            }
            else { // Migrate old filepath

                result = migrateFile(dataFile, fileInfo);

            }

        }
        // This is a separate if, not else-if. A path that contains both "/." and "/1", and reached
        // migrateFile above, goes through this block too, and its result replaces the first.
        if(dataPaths[0].contains("/1")) { // New File Path

            if(!dataFile.exists()) { // check new filepath exists
                result = new MigrationResult(dataFile.getAbsolutePath(), false, getResources().getString(StringResources.d0) + " " + dataFile.getAbsolutePath(), fileInfo.getKind().name());
            }
            else if(!dataFile.canRead()) { // check new filepath readable
                result = new MigrationResult(dataFile.getAbsolutePath(), false, getResources().getString(StringResources.c0) + " " + dataFile.getAbsolutePath(), fileInfo.getKind().name());
            }
            else {

                result = migrateFile(dataFile, fileInfo);
            }

        }

        // Reached when the first part contains neither marker.
        if(result == null) {
            result = new MigrationResult(dataFile.getAbsolutePath(), false, getResources().getString(StringResources.e0) + " " + dataFile.getAbsolutePath(), fileInfo.getKind().name());
        }

        return result;

    }

    /**
     * Back-press dialog. It tries to load a banner ad into its container, and a failure is logged
     * without stopping the dialog. Cancel or an outside tap only dismisses it.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, ArrayResources.b);
        dialog.setContentView(LayoutResources.r);
        dialog.setCancelable(true);

        try {
            FrameLayout bannerContainer = dialog.findViewById(IdResources.C0);
            if(app != null)
            {
                app.adManager.loadBanner(bannerContainer);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e,"Unexpected Exception");
        }

        TextView dialogTitle = dialog.findViewById(IdResources.K0);
        dialogTitle.setTypeface(titleTypeface);

        TextView dialogText = dialog.findViewById(IdResources.J3);
        dialogText.setTypeface(mainTypeface);

        Button cancelButton = dialog.findViewById(IdResources.C7);
        cancelButton.setTypeface(mainTypeface);

        Button exitButton = dialog.findViewById(IdResources.L3);
        exitButton.setTypeface(mainTypeface);


        // Listeners are attached by looking up the same ids again, so they land on the buttons
        // styled above.
        dialog.findViewById(IdResources.C7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(IdResources.L3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit finishes the activity and then ends the whole process with status 0.
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        dialog.show();
    }

    /**
     * Handles only request code 1018, which onClick uses to open PremiumActivity. With RESULT_OK
     * and premium now unlocked, it hides the banner container and sets the premium status text.
     * Every other code or result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(resultCode)
        {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1018:
                        if(app != null && app.isPremiumUnlocked()) {
                            findViewById(IdResources.C0).setVisibility(View.GONE);
                            statusText.setText(getResources().getString(StringResources.r1));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Routes card taps by view id. Every branch except the publisher card goes through
     * isClickAllowed first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdResources.s3) {
            if (isClickAllowed()) {
                startActivity(new Intent(MainActivity.this, SelectImageActivity.class));
            }
        } else if (id == IdResources.y3) {
            if (isClickAllowed()) {
                startActivity(new Intent(MainActivity.this, TemplatesActivity.class));
            }
        } else if (id == IdResources.r3) {
            if (isClickAllowed()) {
                // Three gallery paths: with permission it opens directly; when a rationale is due,
                // PermissionHelper's dialog path runs and the flag is set; otherwise the launcher
                // asks directly.
                if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.MEDIA)) {
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class));
                } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.MEDIA)) {
                    PermissionHelper.requestPermission(
                            this,
                            getString(StringResources.e),
                            permissionRequested,
                            PermissionHelper.PermissionType.MEDIA,
                            galleryPermissionLauncher
                    );
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(galleryPermissionLauncher, PermissionHelper.PermissionType.MEDIA);
                }
            }
        } else if (id == IdResources.o3) {
            // The store developer page is built from an id string resource and opened with
            // ACTION_VIEW.
            String developURL = "https://play.google.com/store/apps/developer?id=" + getResources().getString(StringResources.V);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(developURL));
            startActivity(i);
        } else if (id == IdResources.Z) {
            if (isClickAllowed()) {
                try {
                    // When an ad is ready this card shows the ad instead of the policy page.
                    // Exceptions from either path are printed and swallowed.
                    if(app != null && app.adManager.isAdAvailable()) {
                        app.adManager.showAd(this);
                    }
                    else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://www.appmaker.example/privacypolicy.html"));
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == IdResources.l3) {
            if (isClickAllowed()) {
                // The result code 1018 is what onActivityResult checks, and the extra is set to
                // false for this launch.
                Intent i = new Intent(MainActivity.this, PremiumActivity.class);
                i.putExtra("showRewardVideoDialog", false);
                startActivityForResult(i, 1018);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters below. Views, fonts and both launchers are assigned before the count task
        // starts, because its callbacks use progressText, contentLayout and the launchers.
        // Launchers must be registered before the activity reaches STARTED.
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.d);

        if (getApplication() instanceof MainApplication)
        {
            app = (MainApplication) getApplication();
        }

        // Initialize SharedPreferences
        appPrefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = appPrefs.edit();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads a boolean from the default preferences, defaulting to false when the key is
        // missing.
        dataStored = defaultPrefs.getBoolean("isDataStored", false);

        // Get screen dimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        // UI Elements
        CardView createPostsCard = findViewById(IdResources.s3);
        CardView templatesCard = findViewById(IdResources.y3);
        CardView myDesignsCard = findViewById(IdResources.r3);
        CardView publisherCard = findViewById(IdResources.o3);
        CardView privacyPolicyCard = findViewById(IdResources.Z);

        // Click Listeners
        createPostsCard.setOnClickListener(this);
        templatesCard.setOnClickListener(this);
        myDesignsCard.setOnClickListener(this);
        publisherCard.setOnClickListener(this);
        privacyPolicyCard.setOnClickListener(this);

        // Only four of the five cards are resized; the privacy card keeps its layout width.
        setCardWidth(createPostsCard);
        setCardWidth(templatesCard);
        setCardWidth(myDesignsCard);
        setCardWidth(publisherCard);

        // Load fonts
        titleTypeface = FontLoader.getTitleTypeface(this);
        mainTypeface = FontLoader.getSimpleTypeface(this);

        // Set up AutoResizeTextView
        RelativeLayout layout = findViewById(IdResources.n3);

        titleText = findViewById(IdResources.j);
        titleAnimation = AnimationUtils.loadAnimation(this, AnimIds.e);
        // The title setup is posted so it runs once the layout is attached. The text starts at
        // size 1000 with a floor of 10, and AutoResizeTextView picks a size between them.
        layout.post(new Runnable() {
            @Override
            public void run() {
                titleText.setText(getResources().getString(StringResources.e));
                titleText.setTypeface(titleTypeface);
                titleText.setTextColor(Color.WHITE);
                titleText.setTextSize(1000.0F);
                titleText.setGravity(Gravity.CENTER);
                titleText.setMinTextSize(10.0F);
                titleText.setAllCaps(true);
                titleText.startAnimation(titleAnimation);
            }
        });

        // Apply main typeface to other TextViews
        TextView createPostText = findViewById(IdResources.o6);
        createPostText.setTypeface(mainTypeface);

        TextView createPostDescText = findViewById(IdResources.p6);
        createPostDescText.setTypeface(mainTypeface);

        TextView templatesText = findViewById(IdResources.r6);
        templatesText.setTypeface(mainTypeface);

        TextView templatesDescText = findViewById(IdResources.s6);
        templatesDescText.setTypeface(mainTypeface);

        TextView myDesignsText = findViewById(IdResources.t6);
        myDesignsText.setTypeface(mainTypeface);

        TextView myDesignsDescText = findViewById(IdResources.u6);
        myDesignsDescText.setTypeface(mainTypeface);

        TextView publisherText = findViewById(IdResources.v6);
        publisherText.setTypeface(mainTypeface);

        TextView publisherDescText = findViewById(IdResources.w6);
        publisherDescText.setTypeface(mainTypeface);

        TextView privacyText = findViewById(IdResources.x6);
        privacyText.setTypeface(mainTypeface);

        premiumText = findViewById(IdResources.Y3);
        premiumText.setTypeface(mainTypeface);

        TextView versionText = findViewById(IdResources.r7);
        versionText.setTypeface(mainTypeface);
        // The version label is fixed text, not read from the package.
        versionText.setText("V 1.7");

        contentLayout = findViewById(IdResources.A2);
        actionsLayout = findViewById(IdResources.F3);
        premiumLayout = findViewById(IdResources.l3);
        statusText = findViewById(IdResources.m6);

        // Set click listeners
        premiumLayout.setOnClickListener(this);

        progressText = findViewById(IdResources.g7);
        progressText.setTypeface(mainTypeface);

        // Initialize app and ad manager
        if(app != null)
        {
            // The ad manager learns the premium state before any load, and ads are loaded only for
            // users without premium.
            app.adManager.setPremium(app.isPremiumUnlocked());

            if(!app.isPremiumUnlocked()) {
                app.adManager.loadAds(this);
            }

            if(app.adManager.isAdAvailable()) {
                // This is the resource-id overload of setText, so the string is resolved from
                // resources.
                premiumText.setText(StringResources.L0);
            }
        }

        // Permission launchers
        migrationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                grants -> onMigrationPermissionResult(grants)
        );

        galleryPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                grants -> onGalleryPermissionResult(grants)
        );

        // Counts master thumbs, info thumbs and temp paths in the database; a positive total
        // triggers migration. setRunning swaps the menu for the animated progress label, and
        // onResult restores the menu through hideProgress before choosing a permission path.
        migrationCountTask = new BackgroundTask("MigrationAsyncTask")
        {
            @Override
            public Object[] doInBackground(Object[] param) {

                TemplateDatabase templateDatabase = TemplateDatabase.getInstance(MainActivity.this);

                ArrayList<TemplateFileInfo> masterThumbs = templateDatabase.getMasterThumbs();
                ArrayList<TemplateFileInfo> infoThumbs = templateDatabase.getInfoThumbs();
                ArrayList<TemplateFileInfo> tempPaths = templateDatabase.getTempPaths();

                int total = masterThumbs.size() + infoThumbs.size() + tempPaths.size();

                return new Object[] { total };

            }

            @Override
            public void onResult(Object[] result)
            {
                super.onResult(result);

                // The count arrives boxed in the result array. For example, 0 + 2 + 1 = 3 gives
                // true.
                boolean hasData = (Integer)result[0] > 0;

                hideProgress();

                if(hasData) {
                    if (PermissionHelper.hasPermission(MainActivity.this, PermissionHelper.PermissionType.MEDIA)) {
                        new MigrationTask().execute();
                    } else if (PermissionHelper.shouldShowRationale(MainActivity.this, PermissionHelper.PermissionType.MEDIA)) {
                        PermissionHelper.requestPermission(
                                MainActivity.this,
                                getResources().getString(StringResources.e),
                                permissionRequested,
                                PermissionHelper.PermissionType.MEDIA,
                                migrationPermissionLauncher
                        );

                    } else {
                        PermissionHelper.requestPermission(migrationPermissionLauncher, PermissionHelper.PermissionType.MEDIA);
                    }
                }
            }

            @Override
            public void setRunning()
            {
                super.setRunning();

                startDotsAnimation();

                contentLayout.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
            }

        };

        migrationCountTask.start();

    }

    /**
     * Performs the migration as an AsyncTask. onPreExecute and onPostExecute run on the UI thread
     * and doInBackground on a worker, so progress updates are posted back with runOnUiThread. As
     * an inner class it reads the activity's views and methods directly.
     */
    public class MigrationTask extends AsyncTask<String, Object, ArrayList<MigrationResult>> {

        @Override
        protected void onPreExecute() {
            contentLayout.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);

            // Sets the initial label: the s0 string followed by two dots, with no percentage yet.
            progressText.setText(String.format("%s..",getResources().getString(StringResources.s0)));

            actionsLayout.setVisibility(View.GONE);

        }

        @Override
        protected ArrayList<MigrationResult> doInBackground(String... params) {

            ArrayList<MigrationResult> migrationResults = new ArrayList<>();

            try {

                TemplateDatabase templateDatabase = TemplateDatabase.getInstance(MainActivity.this);

                ArrayList<TemplateFileInfo> masterThumbs = templateDatabase.getMasterThumbs();
                ArrayList<TemplateFileInfo> infoThumbs = templateDatabase.getInfoThumbs();
                ArrayList<TemplateFileInfo> tempPaths = templateDatabase.getTempPaths();

                int total = masterThumbs.size() + infoThumbs.size() + tempPaths.size();

                // Each processed item adds this share to the percentage. For example, with total 4
                // the share is 25, so after 3 items the label shows 75%. The 100f fallback applies
                // only when total is 0, which returns early.
                float perItemShare = total > 0 ? 100f / total : 100f;
                int currentProgress = 0;

                if(total == 0) {

                    // With nothing to migrate, one successful result is returned, so no error
                    // dialog appears.
                    migrationResults.add(new MigrationResult("",true, getString(StringResources.D0), ""));
                    return migrationResults;

                }
                else {

                    ArrayList<TemplateFileInfo> dataFiles = new ArrayList<>();

                    dataFiles.addAll(masterThumbs);
                    dataFiles.addAll(infoThumbs);
                    dataFiles.addAll(tempPaths);

                    int successResultsCount = 0;

                    for(TemplateFileInfo dataFileInfo : dataFiles) {

                        MigrationResult migrationResult = migrateItem(dataFileInfo);

                        currentProgress++;

                        // A final copy is needed because the runnable captures the value while
                        // currentProgress keeps changing.
                        int finalCurrentProgress = currentProgress;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The text is concatenated into the format string, and "%%" there
                                // becomes a literal percent sign, as in "label.. 75%".
                                progressText.setText(String.format("%s.. " + (int) (finalCurrentProgress * perItemShare) + "%%", getResources().getString(StringResources.s0)));
                            }
                        });

                        if(migrationResult.success) {
                            successResultsCount++;
                        }

                        migrationResults.add(migrationResult);
                    }


                    // Originals are deleted only when every item succeeded. One failure keeps them
                    // all. Items whose old file was missing count as successes, and
                    // deleteMigratedFile skips those because the file no longer exists.
                    if(successResultsCount == dataFiles.size()) {

                        for(TemplateFileInfo dataFileInfo : dataFiles) {

                            // Only the first colon-separated part is a file path; the rest is the
                            // stored suffix.
                            deleteMigratedFile(dataFileInfo.getPath().split(":")[0]);

                        }

                    }

                }

                templateDatabase.close();

            }
            catch (Error | Exception e) {
                new ExceptionLogger().logException(e,"Exception");
                e.printStackTrace();
                migrationResults.add(new MigrationResult("",false, e.getMessage(), ""));
            }

            return migrationResults;

        }

        @Override
        protected void onPostExecute(ArrayList<MigrationResult> migrationResults) {

            showMigrationResult(migrationResults);
        }

        /**
         * Tallies successes and failures and keeps details for the first failure of each of the
         * four kinds, so the body has at most four detail lines. A dialog appears only when
         * something failed. The menu and actions are shown again in every case.
         */
        protected void showMigrationResult(ArrayList<MigrationResult> migrationResults) {

            int failCount = 0;
            int successCount = 0;

            boolean masterThumbsErrorShown = false;
            boolean infoThumbsErrorShown = false;
            boolean tempPathsErrorShown = false;
            boolean stickerPathsErrorShown = false;

            StringBuilder error = new StringBuilder();

            for(MigrationResult migrationResult : migrationResults) {

                if(migrationResult.success) {
                    successCount++;
                }
                else {
                    failCount++;

                    if(migrationResult.type.equals(TemplateFileInfo.FileKind.TEMPLATE_MASTER_THUMB.name()) && !masterThumbsErrorShown) {
                        masterThumbsErrorShown = true;
                        error.append("\n");
                        error.append(" DataPath ");
                        error.append(migrationResult.path);
                        error.append(" MigrateSuccessful ");
                        error.append(migrationResult.success);
                        error.append(" Message ");
                        error.append(migrationResult.message);
                        error.append(" Type ");
                        error.append(migrationResult.type);
                    }
                    else if(migrationResult.type.equals(TemplateFileInfo.FileKind.TEMPLATE_INFO_THUMB.name()) && !infoThumbsErrorShown) {
                        infoThumbsErrorShown = true;
                        error.append("\n");
                        error.append(" DataPath ");
                        error.append(migrationResult.path);
                        error.append(" MigrateSuccessful ");
                        error.append(migrationResult.success);
                        error.append(" Message ");
                        error.append(migrationResult.message);
                        error.append(" Type ");
                        error.append(migrationResult.type);
                    }
                    else if(migrationResult.type.equals(TemplateFileInfo.FileKind.TEMPLATE_INFO_TEMP_PATH.name()) && !tempPathsErrorShown) {
                        tempPathsErrorShown = true;
                        error.append("\n");
                        error.append(" DataPath ");
                        error.append(migrationResult.path);
                        error.append(" MigrateSuccessful ");
                        error.append(migrationResult.success);
                        error.append(" Message ");
                        error.append(migrationResult.message);
                        error.append(" Type ");
                        error.append(migrationResult.type);
                    }
                    else if(migrationResult.type.equals(TemplateFileInfo.FileKind.COMPONENT_INFO_STICKER_PATH.name()) && !stickerPathsErrorShown) {
                        stickerPathsErrorShown = true;
                        error.append("\n");
                        error.append(" DataPath ");
                        error.append(migrationResult.path);
                        error.append(" MigrateSuccessful ");
                        error.append(migrationResult.success);
                        error.append(" Message ");
                        error.append(migrationResult.message);
                        error.append(" Type ");
                        error.append(migrationResult.type);
                    }

                }
            }

            if(failCount > 0) {

                String filesStorageReport = buildStorageReport();

                // Example body: "Files Migrating Successful =  5 Files Migrating UnSuccessful 2",
                // then one line per failing kind, a blank line, and the DCIM report.
                String body = "Files Migrating Successful =  " + successCount + " Files Migrating UnSuccessful " + failCount + error.toString() + "\n\n" + filesStorageReport;

                // The t0 string is both the dialog title and the email subject; R0 is the text
                // shown in the dialog.
                showErrorDialog(getResources().getString(StringResources.t0), getResources().getString(StringResources.R0), getResources().getString(StringResources.t0), body);

            }

            contentLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);

            actionsLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancels the count task so its onResult doesn't touch views of a destroyed activity, and
        // stops the dots loop that its hideProgress would have stopped.
        if(migrationCountTask != null) {
            if(migrationCountTask.isRunning())
            {
                migrationCountTask.cancel();
            }
        }
        handler.removeCallbacks(dotsRunnable);

    }

    /**
     * Refreshes premium state each time the screen returns, such as from PremiumActivity. The
     * banner container is hidden for premium users, and a banner load is requested for everyone
     * else.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if(app != null && app.isPremiumUnlocked()) {
            findViewById(IdResources.C0).setVisibility(View.GONE);
            statusText.setText(getResources().getString(StringResources.r1));
        } else {
            statusText.setText(getResources().getString(StringResources.h0));
        }

        if(app != null && !app.isPremiumUnlocked())
        {
            app.adManager.loadBanner(findViewById(IdResources.C0));
        }

    }

    // Sets the card width to five eighths of the screen width
    private void setCardWidth(CardView card) {
        card.post(new Runnable() {
            @Override
            public void run() {
                // Integer division at each step: a width of 1080 gives 540 + 135 = 675, and 1001
                // gives 500 + 125 = 625.
                int halfWidth = screenWidth / 2;
                int width = (halfWidth + (halfWidth/4) );
                ViewGroup.LayoutParams params = card.getLayoutParams();
                // The existing params object is changed in place, and requestLayout makes the new
                // width take effect.
                params.width = width;
                card.requestLayout();
            }
        });
    }

    private void startDotsAnimation() {

        // The first tick comes after 400 ms. The four states then repeat every 1.6 s: the label,
        // then the label with one, two and three dots.
        handler.postDelayed((dotsRunnable = new Runnable() {
            @Override
            public void run() {
                if (dotsState == 0) {
                    dotsState = 1;
                    progressText.setText(getResources().getString(StringResources.n0));
                } else if (dotsState == 1) {
                    dotsState = 2;
                    progressText.setText(getResources().getString(StringResources.n0) + ".");
                } else if (dotsState == 2) {
                    dotsState = 3;
                    progressText.setText(getResources().getString(StringResources.n0) + "..");
                } else if (dotsState == 3) {
                    dotsState = 0;
                    progressText.setText(getResources().getString(StringResources.n0) + "...");
                }
                // The runnable reschedules itself, so it runs until hideProgress or onDestroy
                // removes it.
                handler.postDelayed(dotsRunnable, 400);
            }
        }), 400);
    }

    /**
     * Back opens the exit dialog in place of the default behaviour; super is not called, so the
     * activity stays until Exit is chosen.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
