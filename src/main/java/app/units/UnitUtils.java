package app.units;

import android.content.res.Resources;

/**
 * Density-independent pixels to screen pixels.
 */
public class UnitUtils {

    public static int dpToPx(int dp, Resources res) {
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPixels(float dp, Resources res) {
        return dp * res.getDisplayMetrics().density;
    }
}
