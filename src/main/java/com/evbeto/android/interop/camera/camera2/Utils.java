/*
 * Static helpers for the camera2 adapter that convert between Android camera2 types and the
 * interop Size, ICamera.Area and ICamera.Face types, plus small threading, null and bit helpers.
 * Area conversions map pixel rectangles inside an active region onto the [-1000, 1000] space and
 * back, and the array forms apply the single-item converters element by element, so a null element
 * throws.
 */
package com.evbeto.android.interop.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;

import com.evbeto.android.interop.camera.ICamera;
import com.evbeto.android.interop.camera.Size;

@TargetApi(21)
public class Utils {

    public static interface Condition {
        public boolean evaluate();
    }

    /**
     * Translates an android.util.Size to a Size (the corresponding
     * interop library object)
     */
    public static Size translateSize(android.util.Size size) {
        return new Size(size.getWidth(), size.getHeight());
    }

    /**
     * Converts a Size (the corresponding interop library object) to
     * an android.util.Size
     */
    public static android.util.Size convertSize(Size size) {
        return new android.util.Size(size.width, size.height);
    }

    /**
     * Translates a MeteringRectangle to an area in the [-1000, 1000] coordinate space
     */
    public static ICamera.Area translateArea(MeteringRectangle area, Size activeRegion) {
        // Lengths become fractions of the region scaled to 2000, and origins are also shifted by
        // -1000: on a 4000x3000 region, x 1000, y 750, size 2000x1500 gives left -500, top -500,
        // right 500, bottom 500; the float casts avoid integer division and the int casts
        // truncate.
        int wlen = (int)((float)area.getWidth() / activeRegion.width * 2000);
        int hlen = (int)((float)area.getHeight() / activeRegion.height * 2000);
        int left = (int)((float)area.getX() / activeRegion.width * 2000) - 1000;
        int top = (int)((float)area.getY() / activeRegion.height * 2000) - 1000;
        Rect rect = new Rect(left, top, left + wlen, top + hlen);
        return new ICamera.Area(rect, area.getMeteringWeight());
    }

    public static MeteringRectangle convertArea(ICamera.Area area, Size activeRegion) {
        // Reverses translateArea: (-500, -500, 500, 500) on a 4000x3000 region yields x 1000, y
        // 750, width 2000, height 1500; truncation in both directions means a round trip need not
        // return the exact rectangle.
        int wlen = (int)(area.rect.width() / (float)2000 * activeRegion.width);
        int hlen = (int)(area.rect.height() / (float)2000 * activeRegion.height);
        int left = (int)((float)(area.rect.left + 1000) / 2000 * activeRegion.width);
        int top = (int)((float)(area.rect.top + 1000) / 2000 * activeRegion.height);
        return new MeteringRectangle(left, top, wlen, hlen, area.weight);
    }

    public static ICamera.Area[] translateAreas(MeteringRectangle[] area, Size activeRegion) {
        ICamera.Area[] out = new ICamera.Area[area.length];
        for (int i = 0; i < area.length; i++)
            out[i] = translateArea(area[i], activeRegion);
        return out;
    }

    public static MeteringRectangle[] convertAreas(ICamera.Area[] areas, Size activeRegion) {
        MeteringRectangle[] out = new MeteringRectangle[areas.length];
        for (int i = 0; i < areas.length; i++)
            out[i] = convertArea(areas[i], activeRegion);
        return out;
    }

    public static ICamera.Face translateFace(Face androidFace) {
        ICamera.Face face = new ICamera.Face();
        face.id = androidFace.getId();
        face.leftEye = androidFace.getLeftEyePosition();
        face.rightEye = androidFace.getRightEyePosition();
        face.mouth = androidFace.getMouthPosition();
        face.rect = androidFace.getBounds();
        face.score = androidFace.getScore();
        return face;
    }

    public static ICamera.Face[] translateFaces(Face[] androidFaces) {
        ICamera.Face[] out = new ICamera.Face[androidFaces.length];
        for (int i = 0; i < androidFaces.length; i++) out[i] = translateFace(androidFaces[i]);
        return out;
    }

    /**
     * A new main-looper Handler is made per call, and r is queued even when called on the UI
     * thread, so this returns before r runs.
     */
    public static void runOnUiThread(Runnable r) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(r);
    }

    /**
     * Only null is replaced: checkNull(null, 5) gives 5, while checkNull(0, 5) gives 0.
     */
    public static <T> T checkNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Tests whether all bits of the given mask are set
     */
    public static boolean getFlag(int value, int bitmask) {
        // Every mask bit must be set: getFlag(6, 4) is true, getFlag(2, 6) is false, and a zero
        // mask is always true.
        return (value & bitmask) == bitmask;
    }

    /**
     * Polls every 100 ms until the condition holds or timeoutms passes, timed with nanoTime; it
     * returns nothing, so a caller must re-evaluate the condition to know which happened, and an
     * interrupt only ends the current sleep.
     */
    public static void waitForCondition(Condition condition, long timeoutms) {
        long start = System.nanoTime();
        long timeoutns = timeoutms * 1000000L;
        // The condition is tested before the clock, so it runs at least once even with a zero
        // timeout, and the wait can overrun by up to one sleep.
        while (!condition.evaluate() && System.nanoTime() - start <= timeoutns) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // ignore thread interruption
            }

        }
    }

    /**
     * Converts degrees (0, 90, 180, 270) to DNG orientation constants
     */
    public static int getDngOrientationFromDegrees(int degrees) {
        // Any other degree value, such as -90 or 360, keeps this default of 1, the same result as
        // 0.
        int orient = 1;
        switch(degrees) {
            case 0:
                orient = 1;
                break;
            case 90:
                orient = 6;
                break;
            case 180:
                orient = 3;
                break;
            case 270:
                orient = 8;
                break;
        }
        return orient;
    }

}
