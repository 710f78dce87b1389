/*
 * A FrameLayout that captures the system window insets it receives, through the older
 * fitSystemWindows callback or through onApplyWindowInsets. It stores them in the insets field and
 * passes them, together with the optional insetsExtension rect, to InsetsHelper.applyInsets.
 * Insets are requested again on attach and on each configuration change, so getInsets reflects the
 * latest dispatch.
 */
package de.dalrinia.android.commonui.insets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import insetsutil.Insets;
import insetsutil.InsetsHelper;

public class InsetsFrameLayout extends FrameLayout {

    public Insets insets;
    /**
     * Null until setInsetsExtension is called, and it is passed to the helper as it is.
     */
    public Rect insetsExtension;

    public InsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        this.insets = InsetsHelper.fromRect(insets);

        InsetsHelper.applyInsets(this, this.insets, insetsExtension);

        // Returning false leaves the insets unconsumed, so the framework keeps dispatching them to
        // other views.
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        requestApplyInsets();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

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

        return super.onApplyWindowInsets(insets);
    }

    /**
     * This only stores the rect, so it takes effect at the next insets dispatch and not at once.
     */
    public void setInsetsExtension(Rect insetsExtension) {
        this.insetsExtension = insetsExtension;
    }

    public Rect getInsetsExtension() {
        return insetsExtension;
    }

}
