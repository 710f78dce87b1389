/*
 * Static helpers for the main screen: a check of the granted permissions against the Permissions
 * list for the running API level, and a start of the help activity.
 */
package recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evbeto.android.cinema.help.HelpActivity;

import app.util.AndroidVersion;
import permissions.dispatcher.PermissionUtils;

public class CameraPermissions {

    /**
     * True when the permissions that Main asks for on this system version are all granted.
     */
    public static boolean hasPermissions(Context context) {
        // Checked from the newest level to the oldest: API 29 and up needs only camera and audio,
        // API 28 adds write storage, and older levels add read storage as well.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.Q)) {
            return PermissionUtils.hasSelfPermissions(context, Permissions.API29_PERMISSIONS);
        } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.P)) {
            return PermissionUtils.hasSelfPermissions(context, Permissions.API28_PERMISSIONS);
        }
        return PermissionUtils.hasSelfPermissions(context, Permissions.LEGACY_PERMISSIONS);
    }

    /** Opens the help pages. */
    public static void showHelp(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }
}
