/*
 * Extends the ripple circle so that one listener hears pressed and released transitions as well as
 * clicks. Press events come from setPressed, and click events follow the platform's performClick.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.CircleRippleView;

/**
 * The round record and pause buttons: a CircleRippleView that reports press, release and click.
 */
public class ShutterButton extends CircleRippleView {

    public interface OnShutterButtonEventListener {
        void onShutterClick();

        void onShutterPressed();

        void onShutterReleased();
    }

    public OnShutterButtonEventListener listener;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonEventListener(OnShutterButtonEventListener listener) {
        this.listener = listener;
    }

    /**
     * Only a change of the pressed state is reported.
     */
    @Override
    public void setPressed(boolean pressed) {
        // The comparison has to happen before super.setPressed, since afterwards isPressed already
        // equals pressed and no change would be seen.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && listener != null) {
            if (pressed) {
                listener.onShutterPressed();
            } else {
                listener.onShutterReleased();
            }
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The listener runs after the normal click handling, whether or not that handling took the
        // click; the super result is still returned.
        if (listener != null) {
            listener.onShutterClick();
        }
        return handled;
    }
}
