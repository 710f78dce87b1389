/*
 * Fixed DNG tag values describing one sensor's 10-bit raw frame, kept as public static constants
 * with no behaviour of their own.
 */
package com.evbeto.android.interop.camera.dng.opo;

public class OpoConstants {
    public static final int sImageWidth = 4212;
    public static final int sImageLength = 3120;
    public static final int sRowsPerStrip = 3120;
    public static final int sXResolution = 300;
    public static final int sYResolution = 300;
    public static final int sResolutionUnit = 2;
    /**
     * Equals width times length times bits per sample over eight: 4212 × 3120 = 13,141,440
     * samples, × 10 / 8 = 16,426,800 bytes, so the single strip (rows per strip equals image
     * length) holds the whole packed frame.
     */
    public static final int sStripByteCounts = 16426800;
    public static final byte[] sPhotometricInterpretation = new byte[]{0, 1, 1, 2};
    public static final byte[] sCFAPlaneColor = new byte[]{0, 1, 2};
    public static final int sCFALayout = 1;
    public static final int sBlackLevel = 64;
    public static final int[] sBlackLevelRepeatDim = new int[]{1, 1};
    /**
     * 1023 is 2^10 − 1, the largest value a 10-bit sample can hold.
     */
    public static final int sWhiteLevel = 1023;
    public static final float[] sColorMatrix1 = new float[]{1.13886f, -0.6577f, 0.1728f, -0.158f, 0.84159f, 0.31641f, 0.0016f, 0.11354f, 0.54517f};
    public static final float[] sColorMatrix2 = new float[]{0.84004f, -0.19591f, -0.06722f, -0.37852f, 1.17735f, 0.20117f, -0.05178f, 0.20784f, 0.51022f};
    public static final float[] sForwardMatrix1 = new float[]{0.55049f, 0.48678f, -0.07356f, 0.06971f, 1.18142f, -0.25113f, -0.06054f, -0.60487f, 1.48927f};
    public static final float[] sForwardMatrix2 = new float[]{0.71752f, 0.26177f, -0.01516f, 0.23897f, 1.02127f, -0.26024f, -0.02053f, -0.27861f, 1.12431f};
    public static final float sAntiAliasStrength = 0.5f;
    public static final float sBaselineNoise = 9.0f;
    public static final float sBaselineSharpness = 0.9f;
    public static final int sBitsPerSample = 10;
    /**
     * In DNG order top, left, bottom, right, so the active area spans all 3120 rows but only
     * columns 0 to 4208 of the 4212-wide image.
     */
    public static final int[] sActiveArea = new int[]{0, 0, 3120, 4208};
    public static final float sBaselineExposure = -0.67f;
    /**
     * Seven input/output pairs read as x, y, x, y, running from (0, 0) to (1, 1).
     */
    public static final float[] sProfileToneCurve = new float[]{0.0f, 0.0f, 0.0196078f, 0.0196078f, 0.058824f, 0.0980392f, 0.196078f, 0.419607f, 0.392157f, 0.709804f, 0.784314f, 0.952941f, 1.0f, 1.0f};
    public static final int[] sProfileHueSatMapDims = new int[]{90, 25, 1};
}
