/*
 * Supplies a TwoValueRangeDisplay with a focus distance ratio on a fixed 0 to 1 range, giving no
 * text labels, the far icon for the lower end and the macro icon for the upper end.
 */
package com.evbeto.android.corecamera;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.pro.R;

public class FocusDistanceDisplay extends TwoValueRangeDisplay {
    public float focusDistanceRatio;

    public FocusDistanceDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusDistanceRatio(0);
        setDrawFromLeft(false);
    }

    @Override
    public float getValue() {
        return focusDistanceRatio;
    }

    @Override
    public float getLowerBound() {
        return 0;
    }

    @Override
    public String getLowerBoundLabel() {
        return null;
    }

    @Override
    public int getLowerBoundResource() {
        return R.drawable.ic_far;
    }

    @Override
    public float getUpperBound() {
        return 1;
    }

    @Override
    public String getUpperBoundLabel() {
        return null;
    }

    @Override
    public int getUpperBoundResource() {
        return R.drawable.ic_macro;
    }

    /**
     * Stores the ratio and invalidates so the display redraws; the constructor starts it at 0, the
     * lower bound.
     */
    public void setFocusDistanceRatio(float focusDistanceRatio) {
        this.focusDistanceRatio = focusDistanceRatio;
        invalidate();
    }
}
