/*
 * Delegates the free-version check to Util.isLite, so both answers always agree.
 */
package app.license;

import android.content.Context;

import com.evbeto.android.corecamera.Util;

public class Licensing {

    /** The free version is the lite one; it limits the video resolutions. */
    public static boolean isFreeVersion(Context context) {
        return Util.isLite(context);
    }
}
