package app.util;

/**
 * Whether the system has the per-app language API (Android 13, API 33).
 */
public class VersionCheck {

    public static boolean isAtLeastT() {
        return AndroidVersion.isAtLeast(33);
    }
}
