/*
 * Turns preview gestures into camera calls. A single tap hands the event to BaseCamera's static
 * focus handler, and a long press passes the touch point to updateMeteringArea.
 */
package com.evbeto.android.corecamera;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touches on the preview: a single tap focuses there, touch and hold meters there.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public final BaseCamera activity;

    public GestureListener(BaseCamera activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        BaseCamera.handleFocusTouchEvent(activity, e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The coordinates are truncated to whole view pixels.
        activity.updateMeteringArea((int) e.getX(), (int) e.getY(), true);
    }
}
