/*
 * Draws a horizontal scale of exposure stops, with one tick per index from minStopIndex to
 * maxStopIndex, each labelled index times step. A pointer marks stop zero, a red bar marks the
 * current compensation, and white bars mark bracketing shots spread around it. The constructor
 * defaults give indices -4 to 4 at step 0.5, so the scale runs from -2 to +2 stops. None of the
 * setters calls invalidate, so callers must request a redraw after changing values.
 */
package com.evbeto.android.corecamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.android.cinema.pro.R;

import java.text.DecimalFormat;

/**
 * Shows an exposure stop scale with the current compensation and bracketing shots.
 */

public class StopsDisplay extends View {
    public int maxStopIndex;
    public int minStopIndex;
    public float step;
    public int exposureCompensationIndex;
    public int bracketingNumShots;
    public int bracketingStopIndex;
    public boolean compactDisplay;
    public Paint textPaint;
    public Paint indicatorPaint;
    public Path markerPath;

    public StopsDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Also used for tick labels, the zero pointer and bracketing bars, which are drawn in
        // white.
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
        textPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.RED);

        markerPath = new Path();

        setMaxStopIndex(4);
        setMinStopIndex(-4);
        setStep(0.5f);
        setExposureCompensationIndex(0);
        setBracketingNumShots(0);
        setBracketingStopIndex(0);

        // Read compact display attribute
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StopsDisplay);
        // The compact flag defaults to false.
        setCompactDisplay(arr.getBoolean(R.styleable.StopsDisplay_compactDisplay, false));
    }

    public int getBracketingNumShots() {
        return bracketingNumShots;
    }

    public int getBracketingStopIndex() {
        return bracketingStopIndex;
    }

    public int getExposureCompensationIndex() {
        return exposureCompensationIndex;
    }

    public int getMaxStopIndex() {
        return maxStopIndex;
    }

    public int getMinStopIndex() {
        return minStopIndex;
    }

    public float getStep() {
        return step;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Compute sizes
        textPaint.setTextSize(this.getHeight() / 3f);
        // Positive values get a plus sign and whole values drop the fraction, e.g. 1.0 prints as
        // +1.
        DecimalFormat df = new DecimalFormat("+#.#;-#.#");

        // Compute number of stops to display
        int numStops = maxStopIndex - minStopIndex;
        int minStopPos = minStopIndex;
        int maxStopPos = maxStopIndex;

        // The first tick is placed one label width in from the left padding, and the last one
        // label width in from the right padding.
        float minStopXpos = getPaddingLeft() + textPaint.measureText(df.format(minStopPos * step));
        float maxStopXpos = getWidth() - getPaddingRight() - textPaint.measureText(df.format(maxStopPos * step));
        float halfZeroWidth = textPaint.measureText("0") / 2f;
        float quarterZeroWidth = halfZeroWidth / 2f;
        // Even spacing: tick i sits at (i - minStopIndex) * space + minStopXpos.
        float space = (maxStopXpos - minStopXpos) / (float) numStops;
        int workingHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        for (int i = minStopIndex; i <= maxStopIndex; i++) {
            float stop = i * step;

            // Draw tick
            if (stop == 0) {
                markerPath.reset();
                // Pointer shape one zero-glyph wide: flat top at a ninth of the working height,
                // sides down to two ninths, tip at one third; the fractions use integer division.
                markerPath.moveTo((i - minStopIndex) * space + minStopXpos, getPaddingTop() + 1 * workingHeight / 3);
                markerPath.lineTo((i - minStopIndex) * space + minStopXpos - halfZeroWidth, getPaddingTop() + 2 * workingHeight / 9);
                markerPath.lineTo((i - minStopIndex) * space + minStopXpos - halfZeroWidth, getPaddingTop() + 1 * workingHeight / 9);
                markerPath.lineTo((i - minStopIndex) * space + minStopXpos + halfZeroWidth, getPaddingTop() + 1 * workingHeight / 9);
                markerPath.lineTo((i - minStopIndex) * space + minStopXpos + halfZeroWidth, getPaddingTop() + 2 * workingHeight / 9);
                markerPath.close();
                canvas.drawPath(markerPath, textPaint);
            } else {
                String tickLabel;

                // Fractional stops become dots when the scale is compact or crowded
                if (Math.round(stop * 10f) / 10d == Math.round(stop) || !(compactDisplay || getMaxStopIndex() - getMinStopIndex() > 20)) {
                    tickLabel = df.format(stop);
                } else {
                    tickLabel = ".";
                }

                canvas.drawText(tickLabel, (i - minStopIndex) * space + minStopXpos, getPaddingTop() + workingHeight / 3,
                        textPaint);
            }
        }

        // Draw bracketing indicator
        if (bracketingNumShots > 0 && bracketingStopIndex > 0) {
            float exposureStop = exposureCompensationIndex * step;
            float bracketingSteps = bracketingStopIndex * step;
            // Shots on each side of the current value use integer division, so 3 and 4 shots both
            // give one shot per side.
            float bracketingSpace = (bracketingNumShots - 1) / 2 * bracketingSteps;
            // Bars are drawn only when the whole bracket fits within the scale, otherwise none
            // are.
            if (exposureStop - bracketingSpace >= minStopIndex * step && exposureStop + bracketingSpace <= maxStopIndex * step) {
                // Example: 3 shots, stop index 2, compensation 0 gives indices -2, 0 and 2, and 0
                // is skipped because the red bar covers it.
                int startIndex = exposureCompensationIndex - ((bracketingNumShots - 1) / 2) * bracketingStopIndex;
                for (int i = startIndex; i <= exposureCompensationIndex + ((bracketingNumShots - 1) / 2) * bracketingStopIndex; i += bracketingStopIndex) {
                    if (i == exposureCompensationIndex) {
                        continue;
                    }
                    // Adding a quarter of the zero width and drawing back by half centres the bar
                    // on the tick.
                    float offset = (i - minStopIndex) * space + minStopXpos + quarterZeroWidth;
                    canvas.drawRect(offset - halfZeroWidth, getPaddingTop() + workingHeight / 2, offset, getPaddingTop() + 5 * workingHeight / 6, textPaint);
                }
            }
        }

        // Draw current exposure indicator
        float offset = (exposureCompensationIndex - minStopIndex) * space + minStopXpos + quarterZeroWidth;
        canvas.drawRect(offset - halfZeroWidth, getPaddingTop() + workingHeight / 2, offset, getPaddingTop() + 5 * workingHeight / 6, indicatorPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Leading and trailing spaces pad each label, so the wanted width is the sum of all
            // padded labels.
            DecimalFormat df = new DecimalFormat(" +#.#; -#.#");
            // Text size comes from the current view height, as in onDraw.
            textPaint.setTextSize(this.getHeight() / 3f);
            width = 0;
            for (int i = minStopIndex; i <= maxStopIndex; i++) {
                width += textPaint.measureText(df.format(i * step) + " ");
            }

            if (widthMode == MeasureSpec.AT_MOST) {
                int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
                // Under AT_MOST the summed width is capped at the parent's limit.
                width = Math.min(width, maxWidth);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            height = Math.min(0, maxHeight);
        } else {
            height = 0;
        }

        setMeasuredDimension(width, height);
    }

    public void setBracketingNumShots(int bracketingNumShots) {
        this.bracketingNumShots = bracketingNumShots;
    }

    public void setBracketingStopIndex(int bracketingStopIndex) {
        this.bracketingStopIndex = bracketingStopIndex;
    }

    public void setCompactDisplay(boolean compactDisplay) {
        this.compactDisplay = compactDisplay;
    }

    public void setExposureCompensationIndex(int exposureCompensationIndex) {
        this.exposureCompensationIndex = exposureCompensationIndex;
    }

    public void setMaxStopIndex(int maxStopIndex) {
        this.maxStopIndex = maxStopIndex;
    }

    public void setMinStopIndex(int minStopIndex) {
        this.minStopIndex = minStopIndex;
    }

    public void setStep(float step) {
        this.step = step;
    }
}
