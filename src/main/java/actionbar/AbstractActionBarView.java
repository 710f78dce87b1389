/*
 * Base ViewGroup for action-bar-style bars: it keeps a context themed for popups, offers helpers
 * that measure children against shrinking width and place them from either edge, and fades itself
 * in or out. Fades are tracked in currentAnimation together with the single animListener, which
 * applies the target visibility when a fade ends unless that fade was cancelled. Both
 * setVisibility and a new fade cancel any fade in progress. On configuration changes it reloads
 * the content height and gives the menu presenter a count chosen from the screen size. Touch and
 * hover handlers always return true, so the bar consumes every event it receives.
 */
package actionbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;

import com.evbeto.android.cinema.pro.R;

import styles.Styleables;
import viewanim.ViewAnimations;
import viewanim.ViewAnimator;
import viewanim.ViewAnimatorListener;

public abstract class AbstractActionBarView extends ViewGroup {
    /**
     * Wrapped in actionBarPopupTheme when the theme resolves that attribute to a non-zero
     * resource; otherwise it is the context passed to the constructor.
     */
    public final Context context;
    public final VisibilityAnimatorListener animListener = new VisibilityAnimatorListener();
    public ViewAnimator currentAnimation;
    public androidx.appcompat.widget.a_2 menuPresenter;
    public ActionMenuView actionMenuView;
    public int contentHeight;
    public boolean touchHandled;
    public boolean hoverHandled;

    public AbstractActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedValue outValue = new TypedValue();
        Resources.Theme currentTheme = context.getTheme();
        if (currentTheme.resolveAttribute(R.attr.actionBarPopupTheme, outValue, true) && (
                outValue.resourceId != 0)) {
            context = new ContextThemeWrapper(context, outValue.resourceId);
        }
        this.context = context;
    }

    /**
     * Measures the child with at most availableWidth and returns the width left after the child
     * and spacing, floored at 0. For example, 300 available with a 120-wide child and spacing 10
     * gives 170, while a 295-wide child gives -5, which becomes 0.
     */
    public int measureChild(View child, int availableWidth, int childSpecHeight,
                            int spacing) {
        child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                childSpecHeight);
        return Math.max(0, availableWidth - child.getMeasuredWidth() - spacing);
    }

    /**
     * childTop is top plus half of (bottom minus child height): top 0, bottom 56 and height 40
     * give 8. With reverse, left is the right edge and the child extends leftwards. The signed
     * width is returned so a caller can add it to its x position in either direction.
     */
    public int layoutChild(View child, int left, int top, int bottom, boolean reverse) {
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int childTop = top + (bottom - height) / 2;
        if (reverse) {
            child.layout(left - width, childTop, left, childTop + height);
        } else {
            child.layout(left, childTop, left + width, childTop + height);
        }
        return reverse ? -width : width;
    }

    /**
     * VISIBLE animates alpha to 1 and any other value animates it to 0. The requested visibility
     * is stored in the shared listener, which applies it when the fade ends. The listener is
     * attached only while the animator's view reference is still alive.
     */
    public ViewAnimator setupAnimatedVisibility(final int visibility, final long duration) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        ViewAnimator anim;
        if (visibility == View.VISIBLE) {
            if (getVisibility() != View.VISIBLE) {
                // A hidden bar starts from alpha 0 so it fades in; an already visible bar fades
                // from its current alpha.
                setAlpha(0f);
            }
            anim = ViewAnimations.animate(this);
            anim.alpha(1f);
            anim.setDuration(duration);
            final VisibilityAnimatorListener listener = animListener;
            currentAnimation = anim;
            listener.visibility = visibility;
            View v = anim.viewRef.get();
            if (v != null) {
                anim.setListener(v, listener);
            }
            return anim;
        }
        anim = ViewAnimations.animate(this);
        anim.alpha(0f);
        anim.setDuration(duration);
        final VisibilityAnimatorListener listener = animListener;
        currentAnimation = anim;
        listener.visibility = visibility;
        View v = anim.viewRef.get();
        if (v != null) {
            anim.setListener(v, listener);
        }
        return anim;
    }

    /**
     * While currentAnimation is set, this reports the visibility the fade will end in rather than
     * the current one.
     */
    public int getAnimatedVisibility() {
        if (currentAnimation != null) {
            return animListener.visibility;
        }
        return getVisibility();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TypedArray a = getContext().obtainStyledAttributes(null, Styleables.actionBar,
                R.attr.actionBarStyle, 0);
        setContentHeight(a.getLayoutDimension(13, 0));
        a.recycle();
        androidx.appcompat.widget.a_2 presenter = menuPresenter;
        if (presenter != null) {
            Configuration configuration = presenter.m.getResources().getConfiguration();
            int screenWidthDp = configuration.screenWidthDp;
            int screenHeightDp = configuration.screenHeightDp;
            // Number of action items that fit the current screen size
            int val;
            // Because && binds tighter than ||, a 411x731 dp phone with smallest width 411 is not
            // wide and gets 3 from the >= 360 branch. Rotated to 731x411 it gets 5, because
            // screenWidthDp > 600.
            boolean smallestScreenWide =
                    configuration.smallestScreenWidthDp > 600
                            || screenWidthDp > 600
                            || screenWidthDp > 960
                            && screenHeightDp > 720
                            || screenWidthDp > 720
                            && screenHeightDp > 960;
            if (smallestScreenWide) {
                val = 5;
            } else if (screenWidthDp >= 500
                    || (screenWidthDp > 640 && screenHeightDp > 480)
                    || (screenWidthDp > 480 && screenHeightDp > 640)) {
                val = 4;
            } else if (screenWidthDp >= 360) {
                val = 3;
            } else {
                val = 2;
            }
            presenter.A = val;
            MenuBuilder menu = presenter.n;
            // Reports a structural change to the menu so the new count takes effect; this is
            // skipped when no menu is set.
            if (menu != null) {
                menu.onItemsChanged(true);
            }
        }
    }

    /**
     * Works like onTouchEvent for hover events. If the superclass does not handle HOVER_ENTER, the
     * rest of that hover sequence bypasses it until HOVER_EXIT or CANCEL clears the flag.
     */
    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            hoverHandled = false;
        }

        if (!hoverHandled) {
            boolean handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                hoverHandled = true;
            }
        }

        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            hoverHandled = false;
        }

        return true;
    }

    /**
     * If the superclass does not handle ACTION_DOWN, later events of that gesture skip it. The
     * flag resets on the next DOWN and on UP or CANCEL. Returning true keeps touches from reaching
     * views behind the bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchHandled = false;
        }

        if (!touchHandled) {
            boolean handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                touchHandled = true;
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchHandled = false;
        }
        return true;
    }

    public void setContentHeight(int height) {
        contentHeight = height;
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // A running fade is cancelled only on a real change, before the new visibility is applied.
        if (visibility != getVisibility()) {
            if (currentAnimation != null) {
                currentAnimation.cancel();
            }
            super.setVisibility(visibility);
        }
    }

    /**
     * One instance serves every fade of this view. cancelled is cleared at each start, so a cancel
     * suppresses only the end of the fade it interrupted.
     */
    public class VisibilityAnimatorListener implements ViewAnimatorListener {
        public boolean cancelled = false;
        public int visibility;

        @Override
        public void onAnimationEnd(View view) {
            if (this.cancelled) {
                return;
            }
            AbstractActionBarView.this.currentAnimation = null;
            // Calls ViewGroup's setVisibility directly to bypass this class's override, which
            // would cancel animations. Clearing currentAnimation makes getAnimatedVisibility
            // report the real visibility again.
            AbstractActionBarView.super.setVisibility(visibility);
        }

        @Override
        public void onAnimationStart(View view) {
            // The view is made visible for the whole fade, including fade-outs, so the fade can be
            // seen.
            AbstractActionBarView.super.setVisibility(View.VISIBLE);
            cancelled = false;
        }

        @Override
        public void onAnimationCancel(View view) {
            cancelled = true;
        }
    }
}
