/*
 * Converts NV21 preview frames to packed ARGB at a quarter of the resolution in each direction,
 * using integer fixed-point maths for the colour step.
 */
package com.evbeto.android.corecamera.utils;

/**
 * Conversion of preview frames for the histogram.
 */
public class ImageProcessing {

    /**
     * Converts an NV21 frame (the Y plane, then interleaved V and U at half resolution) to
     * 0xAARRGGBB pixels at a quarter of the width and height: out[y * (width / 4) + x] is the
     * pixel at (4x, 4y). out needs (width / 4) * (height / 4) entries.
     */
    public static void YUVtoARGBQuarter(byte[] yuv, int width, int height, int[] out) {
        int frameSize = width * height;
        int outWidth = width / 4;
        int outHeight = height / 4;
        for (int oy = 0; oy < outHeight; oy++) {
            int py = oy * 4;
            // A chroma row holds width bytes and serves two image rows; for a 640x480 frame,
            // output row 1 reads from 307200 + 2 * 640 = 308480.
            int uvRow = frameSize + (py >> 1) * width;
            for (int ox = 0; ox < outWidth; ox++) {
                int px = ox * 4;
                int y = Math.max(0, (0xff & yuv[py * width + px]) - 16);
                int uvIndex = uvRow + (px & ~1);
                int v = (0xff & yuv[uvIndex]) - 128;
                int u = (0xff & yuv[uvIndex + 1]) - 128;

                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                out[oy * outWidth + ox] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    /**
     * Scales a 10-bit fixed-point value down to 0..255.
     */
    private static int clamp(int value) {
        // 262143 shifted right by 10 is 255. For a Y byte of 235, y = 219, and 1192 * 219 = 261048
        // gives 254.
        return Math.min(262143, Math.max(0, value)) >> 10;
    }
}
