/*
 * Button with white text whose background switches between a ripple drawable and a flat accent
 * colour as highlighting is turned off or on. The accent colour is read once during construction.
 * All styling is skipped while isInEditMode() is true.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.evbeto.android.corecamera.R;

public class HighlightButton extends Button {

    private boolean mHighlighted;
    private int mHighlightColor;

    public HighlightButton(Context context) {
        super(context);
        initialize();
    }

    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HighlightButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        if (!isInEditMode()) {
            // Runs before mHighlightColor is read; this is harmless because the false branch uses
            // only the drawable.
            setHighlighted(false);
            setBackgroundResource(R.drawable.ripple_button_background);
            mHighlightColor = getResources().getColor(R.color.preference_accent);
            setTextColor(Color.WHITE);
        }
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }

    /**
     * Highlighting replaces the ripple drawable with a solid colour, so there is no pressed ripple
     * until setHighlighted(false) puts the drawable back.
     */
    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
        if (isHighlighted()) {
            setBackgroundColor(mHighlightColor);
        } else {
            setBackgroundResource(R.drawable.ripple_button_background);
        }
    }
}
