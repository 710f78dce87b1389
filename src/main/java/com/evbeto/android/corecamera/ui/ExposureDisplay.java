/*
 * Scale display for exposure times. Elements come in as ExposureTimes and are read back cast to
 * ExposureTime. Each element change reported by the base class is forwarded to a single
 * OnExposureChanged listener. Every constructor calls the base initialize() after super.
 * initializeSampleData supplies a fixed default list, which setExposureTimes can replace.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.corecamera.internal.Element;
import com.evbeto.android.corecamera.structures.ExposureTime;
import com.evbeto.android.corecamera.structures.ExposureTimes;

public class ExposureDisplay extends BaseScaleDisplay {

    /**
     * Starts as a no-op so onElementChanged can call it without a null check. Because that call is
     * unchecked, callers must not pass null to setOnExposureChangedListener.
     */
    private OnExposureChanged mOnExposureChangedListener = new OnExposureChanged() {
        @Override
        public void onExposureChanged(ExposureTime exposureTime) {
            /* noop */
        }
    };

    public ExposureDisplay(Context context) {
        super(context);
        initialize();
    }


    public ExposureDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    protected void initializeSampleData() {
        // There are twelve entries in ascending order, from 1.0/4000 up to 12.0. Each is paired
        // with its position as a string, "0" through "11".
        ExposureTime[] exposureTimeArray = {
                new ExposureTime(1.0 / 4000, "0"),
                new ExposureTime(1.0 / 2000, "1"),
                new ExposureTime(1.0 / 1000, "2"),
                new ExposureTime(1.0 / 500, "3"),
                new ExposureTime(1.0 / 250, "4"),
                new ExposureTime(1.0 / 125, "5"),
                new ExposureTime(1.0 / 50, "6"),
                new ExposureTime(1.0 / 25, "7"),
                new ExposureTime(1.0, "8"),
                new ExposureTime(2.0, "9"),
                new ExposureTime(5.0, "10"),
                new ExposureTime(12.0, "11")
        };
        ExposureTimes exposureTimeSet = new ExposureTimes(exposureTimeArray);
        setDisplayElements(exposureTimeSet);
    }

    public void setExposureTimes(ExposureTimes exposureTimes) {
        this.setDisplayElements(exposureTimes);
    }

    public void setOnExposureChangedListener(OnExposureChanged listener) {
        mOnExposureChangedListener = listener;
    }

    /**
     * The cast, like the one in onElementChanged, assumes every element given to this display is
     * an ExposureTime. Any other Element type throws ClassCastException.
     */
    public ExposureTime getCurrentExposure() {
        return (ExposureTime) getCurrentElement();
    }

    public void setCurrentExposure(ExposureTime exposureTime) {
        this.setCurrentElement(exposureTime);
    }

    @Override
    protected void onElementChanged(Element element) {
        mOnExposureChangedListener.onExposureChanged((ExposureTime) element);
    }

    public static interface OnExposureChanged {
        void onExposureChanged(ExposureTime exposureTime);
    }

}
