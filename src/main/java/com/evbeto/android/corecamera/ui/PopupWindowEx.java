/*
 * PopupWindow whose dismiss() can be vetoed. Before closing, it asks an optional
 * OnDismissingListener. It closes only when there is no listener or the listener returns true. The
 * constructors pass straight through to PopupWindow's.
 */
package com.evbeto.android.corecamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowEx extends PopupWindow {
    private OnDismissingListener mOnDismissingListener;

    public PopupWindowEx() {
        super();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PopupWindowEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PopupWindowEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopupWindowEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupWindowEx(Context context) {
        super(context);
    }

    public PopupWindowEx(int width, int height) {
        super(width, height);
    }

    public PopupWindowEx(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public PopupWindowEx(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public PopupWindowEx(View contentView) {
        super(contentView);
    }

    public void setOnDismissingListener(OnDismissingListener onDismissingListener) {
        mOnDismissingListener = onDismissingListener;
    }

    @Override
    public void dismiss() {
        // A null listener means the popup dismisses as usual. A listener that returns false keeps
        // the popup showing, and the call does nothing.
        if (mOnDismissingListener == null || mOnDismissingListener.onDismissing()) {
            super.dismiss();
        }
    }

    /**
     * Return true to let the dismissal go ahead, or false to keep the window open.
     */
    public interface OnDismissingListener {
        public boolean onDismissing();
    }
}
