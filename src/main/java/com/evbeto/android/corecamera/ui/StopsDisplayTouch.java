/*
 * Maps a horizontal drag across the stops display to an exposure-compensation index. Down starts
 * the slide and takes the touched stop, move keeps updating it, and up or cancel ends the slide.
 * Listeners are told when the slide starts and stops and of each index change.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evbeto.android.corecamera.StopsDisplay;
import com.evbeto.android.corecamera.ui.interfaces.OnSlideEvent;

/**
 * A stops display the exposure compensation can be dragged along.
 */
public class StopsDisplayTouch extends StopsDisplay {

    public interface OnSlideChangeListener {
        /**
         * The drag moved the mark to another stop index.
         */
        void onSlideChanged(int exposureCompensationIndex);
    }

    public OnSlideChangeListener slideChangeListener;
    public OnSlideEvent slideListener;

    public StopsDisplayTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        slideChangeListener = listener;
    }

    public void setOnSlideListener(OnSlideEvent listener) {
        slideListener = listener;
    }

    /**
     * The width between the paddings spans the scale from the lowest to the highest index.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (slideListener != null)
                    slideListener.onSlideStart();
                // fall through: the touched stop is taken at once
            case MotionEvent.ACTION_MOVE:
                float span = getWidth() - getPaddingLeft() - getPaddingRight();
                // Touches beyond either padding clamp to the end indices. Example: width 300 with
                // paddings of 10 and 10 gives a span of 280; a touch at x = 150 gives 0.5, which
                // with indices -6 to 6 rounds to index 0.
                float fraction = Math.max(0f, Math.min(1f, (event.getX() - getPaddingLeft()) / span));
                int index = getMinStopIndex() + Math.round(fraction * (getMaxStopIndex() - getMinStopIndex()));
                // Nothing is sent while the finger stays within one stop.
                if (index != getExposureCompensationIndex()) {
                    setExposureCompensationIndex(index);
                    invalidate();
                    if (slideChangeListener != null)
                        slideChangeListener.onSlideChanged(index);
                }
                // Returning true for down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (slideListener != null)
                    slideListener.onSlideStop();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
