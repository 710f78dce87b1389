/*
 * Checks that ZoomDisplay labels its range in focal lengths and places its accent-coloured thumb
 * in proportion to the zoom ratio. thumbEnd sets a ratio and draws the view into a 480x40 bitmap.
 * It then returns the rightmost pixel on row 20 that exactly matches the accent colour, or -1 if
 * there is none.
 */
package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evbeto.android.cinema.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomDisplayTest {

    /** The right end of the accent track and thumb on the middle row. */
    private static int thumbEnd(ZoomDisplay display, float ratio) {
        display.setRatio(ratio);
        Bitmap bitmap = Bitmap.createBitmap(480, 40, Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(bitmap));
        // Matching the colour exactly skips antialiased edge pixels, so the end found can be a
        // pixel short.
        int accent = display.getResources().getColor(R.color.preference_accent);
        int end = -1;
        for (int x = 0; x < 480; x++) {
            if (bitmap.getPixel(x, 20) == accent) end = x;
        }
        return end;
    }

    @Test
    public void showsZoomAsFocalLengthsAndPlacesTheThumb() {
        ZoomDisplay display = new ZoomDisplay(RuntimeEnvironment.getApplication(), null);
        display.layout(0, 0, 480, 40);
        display.setHorizontalViewAngle(60);
        display.setFocalLength(4.2f);
        // The upper label is the lower one times the maximum ratio: about 31.2 x 4 = 124.7, shown
        // as 125, so the labels are rounded.
        display.setMaxRatio(4);

        // 60 degrees across a 36 mm frame is about 31 mm; zoomed 4x, 125 mm
        assertEquals("31mm", display.getLowerBoundLabel());
        assertEquals("125mm", display.getUpperBoundLabel());
        // Measuring at both ends of the range lets the 2x position be checked as linear in ratio,
        // with 1.5 pixels allowed for edge rounding.
        int wide = thumbEnd(display, 1);
        int tele = thumbEnd(display, 4);
        // 2x is a third of the way from 1x to 4x
        assertEquals(wide + (tele - wide) / 3.0, thumbEnd(display, 2), 1.5);
        assertEquals(true, wide > 0 && tele > wide);
    }
}
