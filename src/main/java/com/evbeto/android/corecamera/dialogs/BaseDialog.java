/*
 * Builds a popup dialog from a layout resource, plays its open and close animations, and keeps its
 * buttons turned to match UiOrientationEvent posts from the EventBus. Subclasses implement show by
 * calling showDialog with a callback that wires up the inflated layout. showDialog then measures
 * the layout, wraps it in a PopupWindowEx of that size and starts the opening animation. On
 * Lollipop with the GrowUp or GrowRight style, a circular reveal replaces the window animation
 * style, and the DialogListener callbacks fire when the reveal ends. The mPopupStarted flag is
 * shared by the show, close and rotation paths: it decides whether reveal callbacks run and
 * whether buttons turn animated or at once.
 */
package com.evbeto.android.corecamera.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.Intervalometer;
import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.Util;
import com.evbeto.android.corecamera.events.UiOrientationEvent;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import com.evbeto.android.corecamera.ui.PopupWindowEx;
import com.evbeto.android.corecamera.utils.RevealInfo;
import com.evbeto.android.interop.camera.Utils;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;

public abstract class BaseDialog implements PopupWindowEx.OnDismissingListener {

    /**
     * Style passed to showDialog; dismiss and onDismissing reuse it to choose the closing
     * animation.
     */
    private int mAnimationStyle;
    private DialogListener mDialogListener;
    /**
     * When set, getRevealInfo centres the reveal on this view's middle instead of a fixed edge
     * point.
     */
    private View mCallerView;
    /**
     * Only animateViewIn changes this, adding one for each view it animates, which staggers their
     * start times.
     */
    private int mAnimationIndex = 0;
    /**
     * Set true at the end of showDialog and cleared by both close paths. Reveal-end callbacks on
     * opening, and animated button rotation, happen only while it is true.
     */
    private boolean mPopupStarted = false;
    private PopupWindowEx mPopupWindow;

    protected View mLayout;
    protected Context mContext;
    protected CameraSettings mSettings;
    protected Intervalometer mIntervalometer;

    /**
     * showDialog calls this with the new layout before measuring it, so visibility changes made
     * here affect the popup size.
     */
    public interface OnDialogCreated {
        public void onDialogCreated(View layout);
    }

    /**
     * onDisplay fires when the opening reveal ends, or straight away when there is no reveal;
     * onDismiss fires when the dialog closes.
     */
    public interface DialogListener {
        public void onDisplay(BaseDialog dialog);

        public void onDismiss(BaseDialog dialog);
    }

    /**
     * Unlike the two constructors below, this one does not call init, so the instance is not
     * registered on the EventBus.
     */
    public BaseDialog(Context ctx) {
        mContext = ctx;
    }

    /**
     * Registers on the bus through init; mLayout is still null here, so any sticky orientation
     * delivered now is ignored until showDialog applies it.
     */
    public BaseDialog(Context ctx, CameraSettings settings) {
        mContext = ctx;
        mSettings = settings;
        init();
    }

    public BaseDialog(Context ctx, Intervalometer intervalometer) {
        mContext = ctx;
        mIntervalometer = intervalometer;
        init();
    }

    /**
     * registerSticky makes the bus call onEvent(UiOrientationEvent) with the last posted event, if
     * any, and again on each later post.
     */
    protected void init() {
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * x and y are offsets for showAtLocation relative to gravity. Any exception while building or
     * showing is printed and swallowed, and mPopupStarted then stays false.
     */
    public void showDialog(int layoutResource,
                           OnDialogCreated onDialogCreated, int animationStyle, int gravity,
                           int x, int y) {
        try {
            mAnimationStyle = animationStyle;
            LayoutInflater li = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the popup's size comes only from the unspecified measure
            // below.
            mLayout = li.inflate(layoutResource, null);
            onDialogCreated.onDialogCreated(mLayout);
            // Applies the latest sticky orientation to the new buttons. mPopupStarted is still
            // false here, so they are set at once rather than animated.
            onEvent(EventBus.getDefault().getStickyEvent(UiOrientationEvent.class));
            // UNSPECIFIED on both axes lets the layout take its natural size, which then becomes
            // the popup's width and height.
            mLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mPopupWindow = new PopupWindowEx(mLayout, mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight(), true);
            // Lets onDismissing run when the window is about to close, so it can play the closing
            // reveal first.
            mPopupWindow.setOnDismissingListener(this);
            // Needs the window created first: it either hooks a reveal onto the content view or
            // falls back to the window animation style.
            setDialogAnimation(animationStyle);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAtLocation(mLayout, gravity, x, y);
            // On Lollipop, button and text leaves also play dialog_animation_in, each starting 16
            // ms after the one before.
            if (Utils.isLollipop()) {
                animateUiIn();
            }
            // The reveal is posted to run after window attach and an animation frame, so this flag
            // is already true by the time its end callback checks it.
            mPopupStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When startAnimation returns false, the style goes to the window and onDisplay fires at once,
     * before showAtLocation has run.
     */
    private void setDialogAnimation(final int animationStyle) {
        if (!startAnimation(animationStyle, true, new Runnable() {
            public void run() {
                if (mDialogListener != null)
                    mDialogListener.onDisplay(BaseDialog.this);
            }
        })) {
            mPopupWindow.setAnimationStyle(animationStyle);
            if (mDialogListener != null)
                mDialogListener.onDisplay(this);
        }
    }

    /**
     * Both subclasses here implement this by calling showDialog with their own layout and style.
     */
    public abstract void show();

    /**
     * Call before show; getRevealInfo reads this only when a reveal starts.
     */
    public BaseDialog setCallerView(View view) {
        mCallerView = view;
        return this;
    }

    /**
     * Plays the shrinking reveal when the style allows and closes the window when it ends;
     * otherwise closes at once. mPopupStarted is cleared before mPopupWindow.dismiss(), so if
     * onDismissing runs during that close, it takes the path without animation.
     */
    protected void dismiss() {
        Runnable dismiss = new Runnable() {

            @Override
            public void run() {
                mPopupStarted = false;
                mPopupWindow.dismiss();
                if (mDialogListener != null)
                    mDialogListener.onDismiss(BaseDialog.this);
            }
        };
        if (!startAnimation(mAnimationStyle, false, dismiss)) {
            dismiss.run();
        }
    }

    /**
     * On the first call while shown, this clears mPopupStarted, starts the closing reveal and
     * returns false; the reveal's end calls onDismiss and dismisses again. That second call finds
     * the flag false and returns true. With no reveal, onDismiss fires here and true is returned.
     */
    @Override
    public boolean onDismissing() {
        boolean result = true;
        if (mPopupStarted) {
            mPopupStarted = false;
            if (!startAnimation(mAnimationStyle, false, new Runnable() {
                public void run() {
                    if (mDialogListener != null)
                        mDialogListener.onDismiss(BaseDialog.this);
                    mPopupWindow.dismiss();
                }
            })) {
                if (mDialogListener != null)
                    mDialogListener.onDismiss(this);
            } else {
                result = false;
            }
        }
        if (result) {
            // The window closes, so the dialog leaves the bus.
            EventBus.getDefault().unregister(this);
        }
        return result;
    }

    /**
     * Returns true only on Lollipop with GrowUp or GrowRight. In that case the animator's end runs
     * animationReadyListener; when it returns false, callers must do that work themselves.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startAnimation(final int animationStyle, final boolean reveal,
                                   final Runnable animationReadyListener) {
        boolean started = false;
        if (Utils.isLollipop() && (
                animationStyle == R.style.Animations_GrowUp
                        || animationStyle == R.style.Animations_GrowRight)) {
            // When opening, the content view is not yet attached, so the reveal waits for window
            // attach and then one animation frame. By then the view has the screen position and
            // size that getRevealInfo reads.
            if (reveal) {
                mPopupWindow
                        .getContentView()
                        .getViewTreeObserver()
                        .addOnWindowAttachListener(
                                new ViewTreeObserver.OnWindowAttachListener() {
                                    @Override
                                    public void onWindowAttached() {
                                        mPopupWindow
                                                .getContentView()
                                                .postOnAnimation(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                RevealInfo revealInfo = getRevealInfo(
                                                                        animationStyle, reveal);
                                                                Animator anim = ViewAnimationUtils
                                                                        .createCircularReveal(
                                                                                mPopupWindow
                                                                                        .getContentView(),
                                                                                revealInfo.cx,
                                                                                revealInfo.cy,
                                                                                revealInfo.startRadius,
                                                                                revealInfo.endRadius);
                                                                if (animationReadyListener != null) {
                                                                    anim.addListener(new AnimatorListenerAdapter() {
                                                                        @Override
                                                                        public void onAnimationEnd(
                                                                                Animator animation) {
                                                                            // The opening callback runs only if the popup is
                                                                            // still marked as shown, so onDisplay does not fire
                                                                            // after a close that began during the reveal.
                                                                            if (mPopupStarted)
                                                                                animationReadyListener
                                                                                        .run();
                                                                        }
                                                                    });
                                                                }
                                                                anim.start();
                                                            }
                                                        });
                                    }

                                    @Override
                                    public void onWindowDetached() {
                                    }
                                });
            } else {
                // When closing, the view is already attached, so the shrinking reveal starts right
                // away and its end callback is not gated by mPopupStarted.
                RevealInfo revealInfo = getRevealInfo(
                        animationStyle, reveal);
                Animator anim = ViewAnimationUtils
                        .createCircularReveal(
                                mPopupWindow
                                        .getContentView(),
                                revealInfo.cx,
                                revealInfo.cy,
                                revealInfo.startRadius,
                                revealInfo.endRadius);
                if (animationReadyListener != null) {
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(
                                Animator animation) {
                            animationReadyListener
                                    .run();
                        }
                    });
                }
                anim.start();
            }
            started = true;
        }
        return started;
    }

    /**
     * Coordinates are in the content view's own space. With a caller view, the centre is the
     * caller's middle mapped into the popup, and the radius is the largest getDist to the popup's
     * four corners. GrowUp starts from the bottom middle: a 200 by 300 popup gives centre (100,
     * 300) and radius hypot(200, 300) ≈ 360.6. GrowRight starts from the middle of the left edge,
     * with the popup width as the radius.
     */
    private RevealInfo getRevealInfo(int animationStyle, boolean reveal) {
        int cx, cy;
        float radius;
        if (mCallerView != null) {
            int[] scrDialog = new int[2];
            int[] scrCaller = new int[2];
            mPopupWindow.getContentView().getLocationOnScreen(scrDialog);
            mCallerView.getLocationOnScreen(scrCaller);
            cx = scrCaller[0] + (mCallerView.getWidth() / 2)
                    - scrDialog[0];
            cy = scrCaller[1] + (mCallerView.getHeight() / 2)
                    - scrDialog[1];
            radius = Util.getDist(cx, cy, 0, mPopupWindow.getHeight());
            radius = Math.max(radius, Util.getDist(cx, cy, 0, 0));
            radius = Math.max(radius,
                              Util.getDist(cx, cy, mPopupWindow.getWidth(), 0));
            radius = Math.max(
                    radius,
                    Util.getDist(cx, cy, mPopupWindow.getWidth(),
                                 mPopupWindow.getHeight()));
        } else if (animationStyle == R.style.Animations_GrowUp) {
            cx = mPopupWindow.getWidth() / 2;
            cy = mPopupWindow.getHeight();
            radius = (float) Math
                    .hypot(mPopupWindow.getWidth(),
                           mPopupWindow.getHeight());
        } else {
            cx = 0;
            cy = mPopupWindow.getHeight() / 2;
            radius = mPopupWindow.getWidth();
        }
        float startRadius, endRadius;
        // Opening grows from 0 to the radius; closing shrinks from the radius to 0.
        if (reveal) {
            startRadius = 0;
            endRadius = radius;
        } else {
            startRadius = radius;
            endRadius = 0;
        }
        RevealInfo info = new RevealInfo();
        info.cx = cx;
        info.cy = cy;
        info.startRadius = startRadius;
        info.endRadius = endRadius;
        return info;
    }

    public BaseDialog setDialogListener(DialogListener listener) {
        mDialogListener = listener;
        return this;
    }

    /**
     * Called by the bus on each post and directly by showDialog. It does nothing before a layout
     * is inflated, and it negates the angle when the display rotation is ROTATION_270.
     */
    @SuppressWarnings("unused")
    public void onEvent(UiOrientationEvent event) {
        if (mLayout != null) {
            float orientation = CameraSettings
                    .getRotationAngleFromOrientation(event.orientation);
            if (((WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRotation() == Surface.ROTATION_270) {
                orientation = -orientation;
            }
            rotateUi(mLayout, orientation);
        }
    }

    /**
     * Walks the view tree depth first; only leaf views reach rotateView, and ViewGroups themselves
     * are not rotated.
     */
    private void rotateUi(View view, float orientation) {
        if (!(view instanceof ViewGroup)) {
            rotateView(view, orientation);
        } else {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                rotateUi(child, orientation);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void rotateView(View view, float orientation) {
        // Only HighlightImageButton leaves turn. While the popup is shown they animate through the
        // nineoldandroids animator. Before that, they are set directly on Honeycomb and later, and
        // left unrotated on older releases.
        if (view instanceof HighlightImageButton) {
            if (mPopupStarted) {
                ViewPropertyAnimator.animate(view).rotation(orientation);
            } else if (Util.isHoneycomb()) {
                view.setRotation(orientation);
            }
        }
    }

    private void animateUiIn() {
        animateUiIn(mLayout);
    }

    /**
     * Walks the view tree the same way rotateUi does, handing each leaf to animateViewIn.
     */
    private void animateUiIn(View view) {
        if (!(view instanceof ViewGroup)) {
            animateViewIn(view);
        } else {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                animateUiIn(child);
            }
        }
    }

    /**
     * Button and text leaves get the same animation with a start offset of 16 ms times
     * mAnimationIndex: 0, 16, 32 for the first three.
     */
    private void animateViewIn(View view) {
        if (view instanceof HighlightImageButton || view instanceof TextView) {
            Animation animationIn = AnimationUtils.loadAnimation(mContext,
                                                                 R.anim.dialog_animation_in);
            animationIn.setStartOffset(mAnimationIndex * 16);
            view.startAnimation(animationIn);
            mAnimationIndex++;
        }
    }
}
