/*
 * Static helpers: one checks notification-policy access, and the other passes the enabled flag on
 * to AudioUtils.
 */
package media;

import android.content.Context;

import com.evbeto.android.cinema.utils.AudioUtils;

import app.notifications.NotificationPolicyAccess;

/**
 * Mutes the system sounds while recording and restores them after; AudioUtils silences and
 * restores the ringer.
 */
public class SystemSounds {

    /**
     * From Marshmallow on, silencing the ringer needs Do Not Disturb access.
     */
    public static boolean canControl(Context context) {
        return NotificationPolicyAccess.isGranted(context);
    }

    /**
     * Passes the flag straight through without checking canControl, so the caller decides whether
     * access is granted.
     */
    public static void setEnabled(Context context, boolean enabled) {
        AudioUtils.enableSystemSounds(context, enabled);
    }
}
