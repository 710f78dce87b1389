/*
 * A text switcher whose in and out animations are chosen by direction before a text change; its
 * child text views come from TextSliderViewFactory.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

import com.evbeto.android.cinema.pro.R;

import app.ui.TextSliderViewFactory;

/**
 * A TextSwitcher whose next text slides in from the direction set before it.
 */
public class TextSlider extends TextSwitcher {

    public enum SlideDirection {
        NONE, LEFT, RIGHT, TOP, BOTTOM
    }

    public TextSlider(Context context) {
        // Sliders created in code pass null attributes on to the factory.
        this(context, null);
    }

    public TextSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewSwitcher.setFactory builds both child views at once, so it must run before any
        // setText.
        setFactory(new TextSliderViewFactory(this, attrs));
    }

    /**
     * Sets the animations of the next setText. NONE switches the text without animation.
     */
    public void setNextDirection(SlideDirection direction) {
        // The animations stay on the switcher, so every later setText slides the same way until
        // the direction is set again.
        if (direction == SlideDirection.RIGHT) {
            setAnimation(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if (direction == SlideDirection.LEFT) {
            setAnimation(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (direction == SlideDirection.TOP) {
            setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
        } else if (direction == SlideDirection.BOTTOM) {
            setAnimation(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }
    }

    private void setAnimation(int in, int out) {
        // Each call loads fresh Animation objects from the resources.
        setInAnimation(AnimationUtils.loadAnimation(getContext(), in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), out));
    }
}
