/*
 * Turns the app's own package version code into a string, with "" standing for a package that
 * cannot be read.
 */
package update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells the installed version of the app apart from the one that ran before.
 */
public class AppVersion {

    /**
     * The installed version code as text, or "" when the package cannot be read.
     */
    public static String versionTag(Context context) {
        try {
            // Flags 0 asks only for the basic package info; a version code of 42 gives "42".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
