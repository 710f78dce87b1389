/*
 * Central SDK_INT checks built on isAtLeast, so each feature gate compares against a single
 * platform version constant.
 */
package app.util;

import android.os.Build;

/**
 * The platform version checks that the app makes.
 */
public class AndroidVersion {

    /**
     * True on the given level and above, so isAtLeast(23) holds on API 23 and 24 but not on 22.
     */
    public static boolean isAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /** Devices before Lollipop, where the app runs with its older defaults. */
    public static boolean isLegacyDevice() {
        return !isAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** Do Not Disturb access, which muting the system sounds needs, came with Marshmallow. */
    public static boolean supportsNotificationPolicyAccess() {
        return isAtLeast(Build.VERSION_CODES.M);
    }
}
