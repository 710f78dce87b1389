/*
 * Answers the API 33 question by passing the TIRAMISU level to AndroidVersion.isAtLeast.
 */
package app.util;

import android.os.Build;

/**
 * Whether the system has the per-app language API (Android 13, API 33).
 */
public class VersionCheck {

    public static boolean isAtLeastT() {
        return AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }
}
