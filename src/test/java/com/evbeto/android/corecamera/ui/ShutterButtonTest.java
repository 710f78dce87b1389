/*
 * Checks the order in which ShutterButton reports a tap: press on touch-down, then click and
 * release after touch-up. The button is placed in a real activity's content view so it is
 * attached. The main looper is idled after the touches because the View framework posts the click
 * rather than running it inline.
 */
package com.evbeto.android.corecamera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutterButtonTest {

    @Test
    public void touchReportsPressReleaseAndClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShutterButton button = new ShutterButton(activity, null);
        // Setting the button as the content view attaches it, so it can receive touches.
        activity.setContentView(button);
        final StringBuilder events = new StringBuilder();
        button.setOnShutterButtonEventListener(new ShutterButton.OnShutterButtonEventListener() {
            public void onShutterClick() { events.append("click "); }
            public void onShutterPressed() { events.append("press "); }
            public void onShutterReleased() { events.append("release "); }
        });
        // Idling first lets pending work from setContentView finish before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up comes 10 ms later at the same point, so it counts as a tap, not a long press.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("press click release ", events.toString());
    }
}
