/*
 * A LinearLayout that records the system window insets it receives, through fitSystemWindows or
 * onApplyWindowInsets, in the insets field. It passes them, with the optional insetsExtension
 * rect, to InsetsHelper.applyInsets. Insets are requested again only when the view is attached to
 * a window, not on configuration changes.
 */
package de.dalrinia.android.commonui.insets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import insetsutil.Insets;
import insetsutil.InsetsHelper;

public class InsetsLinearLayout extends LinearLayout {

    public Insets insets;
    public Rect insetsExtension;

    public InsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        this.insets = InsetsHelper.fromRect(insets);

        InsetsHelper.applyInsets(this, this.insets, insetsExtension);

        // False means the insets are not consumed, so dispatch continues past this view.
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        requestApplyInsets();
    }

    public Insets getInsets() {
        return insets;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        this.insets = InsetsHelper.fromWindowInsets(insets);

        InsetsHelper.applyInsets(this, this.insets, insetsExtension);

        // Handing the original object to the superclass lets its default handling run after the
        // helper has applied the insets.
        return super.onApplyWindowInsets(insets);
    }

    /**
     * This only stores the rect; it is applied at the next insets dispatch.
     */
    public void setInsetsExtension(Rect insetsExtension) {
        this.insetsExtension = insetsExtension;
    }

    public Rect getInsetsExtension() {
        return insetsExtension;
    }

}
