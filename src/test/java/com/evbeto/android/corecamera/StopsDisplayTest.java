/*
 * Draws StopsDisplay and its touch subclass into real bitmaps, using native graphics, to check
 * where the red exposure-compensation mark lands and how a drag changes the index. The first test
 * finds the mark's column at both ends of the scale and at zero. The second sends a down, a move
 * and an up, and records the slide-start, index and slide-stop callbacks in order.
 */
package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.evbeto.android.corecamera.ui.StopsDisplayTouch;
import com.evbeto.android.corecamera.ui.interfaces.OnSlideEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopsDisplayTest {

    /** The centre column of the red current-exposure mark. */
    private static int markX(StopsDisplay display) {
        // Each call draws into a fresh 400x60 bitmap that matches the layout, so no earlier mark
        // can linger.
        Bitmap bitmap = Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(bitmap));
        int first = -1, last = -1;
        for (int x = 0; x < 400; x++) {
            // Only exact Color.RED pixels on row 40 count. If none match, first and last stay -1
            // and the result is -1, which the later atMin > 0 check rejects.
            if (bitmap.getPixel(x, 40) == Color.RED) {
                if (first < 0) first = x;
                last = x;
            }
        }
        return (first + last) / 2;
    }

    @Test
    public void marksTheGivenCompensationOnTheScale() {
        StopsDisplay display = new StopsDisplay(RuntimeEnvironment.getApplication(), null);
        display.layout(0, 0, 400, 60);
        display.setMinStopIndex(-6);
        display.setMaxStopIndex(6);
        // Indices -6..6 at a third of a stop each span -2 to +2 EV.
        display.setStep(1 / 3f);
        display.setExposureCompensationIndex(-6);
        int atMin = markX(display);
        display.setExposureCompensationIndex(0);
        int atZero = markX(display);
        display.setExposureCompensationIndex(6);
        int atMax = markX(display);

        // Evenly spaced: 0 EV sits halfway between the ends of the scale
        assertEquals((atMin + atMax) / 2.0, atZero, 1.5);
        // The mark must sit inside the drawn area and move left to right as the index rises.
        assertEquals(true, atMin > 0 && atMin < atZero && atZero < atMax);
    }

    @Test
    public void dragMovesTheCompensationAndReportsTheSlide() {
        StopsDisplayTouch display = new StopsDisplayTouch(RuntimeEnvironment.getApplication(), null);
        display.layout(0, 0, 400, 60);
        final StringBuilder events = new StringBuilder();
        display.setOnSlideListener(new OnSlideEvent() {
            public void onSlideStart() { events.append("start "); }
            public void onSlideStop() { events.append("stop"); }
        });
        display.setOnSlideChangeListener(new StopsDisplayTouch.OnSlideChangeListener() {
            public void onSlideChanged(int index) { events.append(index).append(' '); }
        });

        // Scale -4..4: the right end is +4, three quarters across is +2
        display.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 399, 30, 0));
        // The down at x 399 gives the start and index 4; this move to x 300 gives 2.
        display.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 30, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 30, 0));

        // The up event at the same x as the move adds no index report of its own.
        assertEquals("start 4 2 stop", events.toString());
        assertEquals(2, display.getExposureCompensationIndex());
    }
}
