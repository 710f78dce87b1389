/*
 * Tests the read-write bits first, then the write-only bits, and falls back to "r" when neither
 * set is fully present.
 */
package modes;

import android.os.ParcelFileDescriptor;

/** ParcelFileDescriptor's MODE_* bits as the mode string ContentResolver takes: the reverse of parseMode. */
public final class ModeConverter {
    private ModeConverter() {
    }

    public static String toModeString(int mode) {
        boolean truncate = (mode & ParcelFileDescriptor.MODE_TRUNCATE) != 0;

        // MODE_READ_WRITE contains MODE_WRITE_ONLY's bit, so this check must come before the
        // write-only one.
        if ((mode & ParcelFileDescriptor.MODE_READ_WRITE) == ParcelFileDescriptor.MODE_READ_WRITE) {
            return truncate ? "rwt" : "rw";
        }

        if ((mode & ParcelFileDescriptor.MODE_WRITE_ONLY) == ParcelFileDescriptor.MODE_WRITE_ONLY) {
            // Append wins over truncate, so write-only with both append and truncate gives "wa".
            if ((mode & ParcelFileDescriptor.MODE_APPEND) != 0) {
                return "wa";
            }

            return truncate ? "wt" : "w";
        }

        return "r";
    }
}
