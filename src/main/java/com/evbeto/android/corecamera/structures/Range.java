/*
 * Holds a low and a high bound of any type; nothing checks that low does not exceed high.
 */
package com.evbeto.android.corecamera.structures;

public class Range<T> {
    private T mLow = null;
    private T mHigh = null;

    public Range(T low, T high) {
        mLow = low;
        mHigh = high;
    }

    public T getLow() {
        return mLow;
    }

    public T getHigh() {
        return mHigh;
    }


}
