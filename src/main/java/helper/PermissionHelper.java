/*
 * Maps the app's two permission needs, media and audio, to the platform permissions required on
 * the running Android version, then checks, explains and requests them. permissions() is the
 * single mapping that hasPermission, shouldShowRationale and both requestPermission overloads go
 * through, so a type means the same permission set everywhere. The dialog overload decides between
 * asking again through the caller's ActivityResultLauncher and sending the user to the app's
 * system settings page.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The runtime permissions the app asks for: the user's pictures and videos, and their music. */
public final class PermissionHelper {

    public enum PermissionType {
        MEDIA, AUDIO
    }

    private PermissionHelper() {
    }

    /** The platform permissions behind a type on this Android version. */
    static String[] permissions(PermissionType type) {
        // From Android 13 the granular READ_MEDIA permissions are asked for; MEDIA needs both
        // images and video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return type == PermissionType.AUDIO
                    ? new String[]{"android.permission.READ_MEDIA_AUDIO"}
                    : new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        // On Android 10 to 12, and for AUDIO below 10, only read access is asked. Only MEDIA below
        // Android 10 also asks for write access: MEDIA on Android 9 returns both storage
        // permissions, while AUDIO on Android 9 returns one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || type == PermissionType.AUDIO) {
            return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        }
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    /**
     * Every permission in the set must be granted; a single denied one gives false.
     */
    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : permissions(type)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the user turned the request down before and the reason should be shown first. */
    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        // Returns true as soon as any one permission of the set wants a rationale.
        for (String permission : permissions(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Explains why the permission is needed, then asks for it again. When it was asked for before
     * and the system will no longer show its request, the button opens the app's settings instead.
     */
    public static void requestPermission(final Activity activity, String message, boolean alreadyRequested,
                                         final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        // Decided once, when the dialog is built. A type requested before that no longer wants a
        // rationale will not get the system prompt again, so only the settings page can grant it.
        // With alreadyRequested true and no rationale, the button opens settings; with
        // alreadyRequested false, it always relaunches the request.
        final boolean toSettings = alreadyRequested && !shouldShowRationale(activity, type);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (toSettings) {
                            // Opens this app's details page in system settings, addressed by a
                            // package: Uri.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        } else {
                            requestPermission(launcher, type);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        // The result goes to the callback the caller registered with this launcher.
        launcher.launch(permissions(type));
    }
}
