/*
 * Answers whether Do Not Disturb policy access is held, treating platforms before Marshmallow as
 * always granted.
 */
package app.notifications;

import android.app.NotificationManager;
import android.content.Context;

import app.util.AndroidVersion;

public class NotificationPolicyAccess {

    /**
     * Whether the app may change the Do Not Disturb policy, which muting the system sounds needs.
     * Before Marshmallow no grant is needed.
     */
    public static boolean isGranted(Context context) {
        // The version check short-circuits, so the NotificationManager lookup by class and the
        // grant query run only on Marshmallow and later, where they exist.
        return !AndroidVersion.supportsNotificationPolicyAccess()
                || context.getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted();
    }
}
