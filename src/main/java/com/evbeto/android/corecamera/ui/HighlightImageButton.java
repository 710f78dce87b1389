/*
 * Switches an image button between a solid accent colour and the ripple drawable. setHighlighted
 * swaps the background on each call, and the accent colour is read once when the view is built.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.evbeto.android.cinema.pro.R;

/**
 * The ImageButton twin of HighlightButton: a flat accent background while highlighted, the ripple
 * background otherwise.
 */
public class HighlightImageButton extends ImageButton {

    private boolean mHighlighted;
    private int mHighlightColor;

    public HighlightImageButton(Context context) {
        super(context);
        initialize();
    }

    public HighlightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HighlightImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * In the layout editor, resources and styling are skipped.
     */
    protected void initialize() {
        if (!isInEditMode()) {
            // Turning the highlight off here only installs the ripple, so the accent colour is not
            // needed yet; it is read two lines later.
            setHighlighted(false);
            setBackgroundResource(R.drawable.ripple_button_background);
            mHighlightColor = getResources().getColor(R.color.preference_accent);
        }
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
        // In the layout editor mHighlightColor stays 0, so a highlight there sets a transparent
        // background.
        if (isHighlighted()) {
            setBackgroundColor(mHighlightColor);
        } else {
            setBackgroundResource(R.drawable.ripple_button_background);
        }
    }
}
