package media;

import android.app.NotificationManager;
import android.content.Context;

import com.evbeto.android.cinema.utils.AudioUtils;

import app.util.AndroidVersion;

/**
 * Mutes the system sounds while recording and restores them after; AudioUtils silences and
 * restores the ringer.
 */
public class SystemSounds {

    /**
     * From Marshmallow on, silencing the ringer needs Do Not Disturb access.
     */
    public static boolean canControl(Context context) {
        return !AndroidVersion.supportsNotificationPolicyAccess()
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }

    public static void setEnabled(Context context, boolean enabled) {
        AudioUtils.enableSystemSounds(context, enabled);
    }
}
