/*
 * A single static check that queries the ActivityManager system service for the platform's low-RAM
 * flag.
 */
package device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device class checks.
 */
public class DeviceUtils {
    /**
     * True on devices the platform reports as low on memory.
     */
    public static boolean isLowEnd(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.isLowRamDevice();
    }
}
