/*
 * Image button that acts as a checkbox. It registers itself as its own click listener, and each
 * click flips the checked flag. The highlight mirrors that flag, and an optional listener is told
 * the new value. setChecked changes the state and highlight without calling the listener; only
 * clicks do.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HighlightImageToggle extends HighlightImageButton implements View.OnClickListener {

    private boolean mChecked;
    private OnCheckedChanged mListener;

    public HighlightImageToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public HighlightImageToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HighlightImageToggle(Context context) {
        super(context);
        initialize();
    }

    @Override
    protected void initialize() {
        // Because the view is its own click listener, a later setOnClickListener call from outside
        // replaces it and stops the toggling.
        setOnClickListener(this);
        setChecked(false);
    }

    public void setOnCheckedChangedListener(OnCheckedChanged listener) {
        mListener = listener;
    }

    /**
     * Returns this so calls can be chained.
     */
    public HighlightImageToggle setChecked(boolean checked) {
        mChecked = checked;
        setHighlighted(isChecked());
        return this;
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void onClick(View view) {
        // The state flips before the listener is notified, so it receives the new value. For
        // example, an unchecked toggle becomes checked and the listener gets true.
        setChecked(!isChecked());
        if (mListener != null) {
            mListener.onCheckedChanged(this, isChecked());
        }
    }

    public static interface OnCheckedChanged {
        void onCheckedChanged(HighlightImageToggle imageToggle, boolean checked);
    }
}
