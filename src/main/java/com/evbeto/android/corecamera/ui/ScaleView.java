/*
 * Draws a seek-bar scale from plain int settings: ten evenly spaced intervals of tick marks, left
 * and right end labels, and an optional red band. Every setter stores its value and invalidates
 * the view, so onDraw always works from the latest min, max and safe maximum.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * The scale under a seek bar: ten ticks from min to max with the two end values, and the range
 * above the safe maximum drawn in red.
 */
public class ScaleView extends View {
    private int min = 0;
    private int max = 100;
    /**
     * The red band also needs useSafeMax to be set; the default of -1 keeps the band hidden
     * whenever min is 0 or more.
     */
    private int safeMax = -1;
    private boolean useSafeMax = false;
    private boolean showMultipliers = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setSafeMax(int safeMax) {
        this.safeMax = safeMax;
        invalidate();
    }

    public void setUseSafeMax(boolean useSafeMax) {
        this.useSafeMax = useSafeMax;
        invalidate();
    }

    public void setShowMultipliers(boolean showMultipliers) {
        this.showMultipliers = showMultipliers;
        invalidate();
    }

    public boolean getShowMultipliers() {
        return showMultipliers;
    }

    /**
     * The value with a k or M multiplier and at most one decimal, for example 3200 gives "3.2k".
     */
    public static CharSequence formatWithMultiplier(int value) {
        // DecimalFormat uses the default locale's decimal separator, so 3200 prints as "3,2k"
        // where the comma is the decimal mark; 2000 prints "2k", and 999 stays "999".
        DecimalFormat format = new DecimalFormat("0.#");
        if (Math.abs(value) >= 1000000) {
            return format.format(value / 1000000.0) + "M";
        } else if (Math.abs(value) >= 1000) {
            return format.format(value / 1000.0) + "k";
        }
        return String.valueOf(value);
    }

    private CharSequence label(int value) {
        return showMultipliers ? formatWithMultiplier(value) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float tickHeight = getHeight() / 3f;
        paint.setColor(Color.GRAY);
        // Eleven lines, at tenths of the width from 0 to the full width, each a third of the view
        // tall.
        for (int i = 0; i <= 10; i++) {
            float x = width * i / 10f;
            canvas.drawLine(x, 0, x, tickHeight, paint);
        }
        if (useSafeMax && safeMax >= min && safeMax < max) {
            paint.setColor(Color.RED);
            // Example: min 0, max 100 and safeMax 80 on a 500-pixel view put the band from 400 to
            // 500. The check above implies max > min, so the division is never by zero.
            float x = width * (safeMax - min) / (float) (max - min);
            canvas.drawRect(x, 0, width, tickHeight / 2f, paint);
        }
        paint.setColor(Color.GRAY);
        float baseline = getHeight() - paint.descent();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label(min).toString(), 0, baseline, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(label(max).toString(), width, baseline, paint);
    }
}
