/*
 * Draws a plain rectangle outline around the view's own bounds. Its colour is picked from a
 * numeric state that setFocusState stores before requesting a redraw.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.android.corecamera.Util;

/**
 * The focus frame on the preview. Its colour shows the focus state.
 */
public class FocusRect extends View {

    public int focusState;
    public Paint framePaint;

    public FocusRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Util.getPixelsFromDp(2, getResources()));
    }

    /**
     * 0 draws no frame, 1 focused (green), 2 failed (red), 3 focusing (white).
     */
    public void setFocusState(int state) {
        focusState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusState == 0)
            return;
        // Any other nonzero state, such as 5, also draws white.
        framePaint.setColor(focusState == 1 ? Color.GREEN : focusState == 2 ? Color.RED : Color.WHITE);
        // The stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // whole line inside the view: a 6-pixel stroke gives an inset of 3.
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
    }
}
