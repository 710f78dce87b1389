/*
 * Creates and starts one shared shake detector the first time it is asked for.
 */
package com.evbeto.android.corecamera.utils;

import android.content.Context;

import com.github.selvolia.lynx.LynxShakeDetector;

public class DebugUtils {

    private static LynxShakeDetector sLynxShakeDetector = null;

    public static boolean initializeDebugActivityDetector(Context context) {
        // Returns true only on the first call; later calls keep the existing detector and ignore
        // the context passed in.
        if(sLynxShakeDetector == null) {
            sLynxShakeDetector = new LynxShakeDetector(context);
            sLynxShakeDetector.init();
            return true;
        } else {
            return false;
        }
    }

}
