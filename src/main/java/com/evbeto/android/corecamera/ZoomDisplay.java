/*
 * Shows the camera zoom as an equivalent focal length, by overriding the value, bound and label
 * methods of TwoValueRangeDisplay. Each of these passes a zoom ratio (current, 1, or maximum)
 * through ratioToFocalLength. That conversion needs the horizontal view angle and focal length to
 * be set, and returns 0 until both are nonzero.
 */
package com.evbeto.android.corecamera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Shows the zoom as an equivalent focal length.
 */

public class ZoomDisplay extends TwoValueRangeDisplay {
    public float ratio;
    public float maxRatio;
    public float horizontalViewAngle;
    public float focalLength;

    public ZoomDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);

        setRatio(1.0f);
        setMaxRatio(0);
        setFocalLength(0);
        setHorizontalViewAngle(0);
    }

    /**
     * The lens focal length cancels out, leaving 36 / (2 * tan(angle / 2)) * r; a 60 degree angle
     * gives about 31.2 at r = 1 and 62.4 at r = 2.
     */
    public final float ratioToFocalLength(float r) {
        float hva = this.getHorizontalViewAngle();
        if (hva == 0){
            return 0.0f;
        }

        float flen = this.getFocalLength();

        if (flen == 0) {
            return 0.0f;
        }

        // Equivalent focal length for a 36mm wide frame
        float dist = 36;
        // hva / 360 * PI is half the angle in radians.
        return flen * dist / (float) (Math.tan(hva / 360 * Math.PI) * 2 * flen) * r;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public float getHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    @Override
    public float getLowerBound() {
        return ratioToFocalLength(1);
    }

    @Override
    public int getLowerBoundResource() {
        return 0;
    }

    @Override
    public String getLowerBoundLabel() {
        // Rounds to whole millimetres, e.g. 31.2 shows as 31mm, and 0 shows as 0mm before the lens
        // values are set.
        return String.format(Locale.ENGLISH, "%dmm", Math.round(getLowerBound()));
    }

    public float getMaxRatio() {
        return maxRatio;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public float getUpperBound() {
        return ratioToFocalLength(getMaxRatio());
    }

    @Override
    public int getUpperBoundResource() {
        return 0;
    }

    @Override
    public String getUpperBoundLabel() {
        return String.format(Locale.ENGLISH, "%dmm", Math.round(getUpperBound()));
    }

    @Override
    public float getValue() {
        return ratioToFocalLength(getRatio());
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    public void setHorizontalViewAngle(float horizontalViewAngle) {
        this.horizontalViewAngle = horizontalViewAngle;
    }

    public void setMaxRatio(float maxRatio) {
        this.maxRatio = maxRatio;
    }

    public void setRatio(float zoomRatio) {
        ratio = zoomRatio;
        // Only the ratio triggers a redraw; the other setters just store their values.
        invalidate();
    }
}
