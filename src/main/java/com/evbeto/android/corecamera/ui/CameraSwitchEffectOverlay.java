package com.evbeto.android.corecamera.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.Util;
import android.animation.RectEvaluator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * This UI element is displayed over the camera. It has the ability to progressively show and
 * hide a panel according to the finger position on the screen. Apps using this component should
 * implement the SwitchEvent interface in order to get notified of panel changes.
 */
public class CameraSwitchEffectOverlay extends View
{

    // Order of the decelerate interpolator used when opening and closing the panel
    private static final int DECELERATE_INTERPOLATOR_ORDER = 4;

    // Fraction of the view width by which the panel is opened when revealed
    private static final float SEMI_OPENED_POSITION = 0.15f;


    private RectEvaluator mRectEvaluator;

    // Detects if the user is swiping the panel with the finger
    private boolean mSwiping = false;

    // Detects if the user has touched the left edge of the screen
    private boolean mDetecting = false;

    // Flag stating that the expand animation is being played
    private boolean mExpanding = false;

    // Where is the panel in the screen, detecting the swipe motion
    private float mSwipeX = 0;

    // Boolean to signal that the panel is bouncing
    private boolean mBouncing = false;

    /**
     * switcherExpandedWhenDisabled fires when the finger lifts, alongside the close animation, not
     * when that animation ends.
     */
    public interface SwitchEvent
    {
        // Callback for when the switcher has completely expanded
        void switcherExpanded();

        // Callback for when the switcher has completely closed
        void switcherClosed();

        // A slide wasn't opened because the switcher has been disabled
        void switcherExpandedWhenDisabled();
    }

    private SwitchEvent mSwitchEventListener = null;

    /**
     * Touch slop: how far right the finger must move from the down point before a swipe starts.
     */
    private int mSwipeLengthThreshold;
    /**
     * Paging touch slop, used here as the width of the left-edge zone where a swipe may begin.
     */
    private int mSwipeEdgeThreshold;

    private Paint mBoxPaint;
    private Rect mBoxRect;
    private Rect mScreenRect;
    private Rect mCenterRect;

    // Expand animations
    private float mExpandRadius;
    private Animator mExpandAnimator;
    private float mCenterX;
    private float mCenterY;
    /**
     * Panel alpha when the expand starts. The expand fades from this value up to 255.
     */
    private int mExpandInitialAlpha;
    private float mInitialRadius;
    private float mExpandedRadius;
    private Rect mExpandInitialRect;

    private float mTouchX;
    private Drawable mBoxDrawable = null;
    private float mBoxDrawableRotation = 0;
    private int mBoxDrawablePadding;

    // Switch on/off the camera switcher
    private boolean mEnabled = true;

    public CameraSwitchEffectOverlay(Context context)
    {
        super(context);
        init();
    }

    public CameraSwitchEffectOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CameraSwitchEffectOverlay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraSwitchEffectOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private View mViewBehind = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void init()
    {
        // Create a Paint object to draw the panel
        mBoxPaint = new Paint();
        mBoxPaint.setColor(getContext().getResources().getColor(R.color.preference_accent));
        mBoxPaint.setStyle(Paint.Style.FILL);
        mBoxPaint.setAntiAlias(true);

        // Set the threshold distances
        mSwipeLengthThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mSwipeEdgeThreshold = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();

        // Create some objects for internal use
        mBoxRect = new Rect();
        mExpandInitialRect = new Rect();
        mScreenRect = new Rect();
        mCenterRect = new Rect();

        mRectEvaluator = new RectEvaluator();
        mBoxDrawablePadding = Util.getPixelsFromDp(32, getResources());


        // During construction the view usually has no parent yet, so this may find nothing.
        // onTouchEvent retries the lookup.
        updateViewBehind();
    }

    /**
     * Picks the first child of the parent that is not this overlay, whatever its order or
     * visibility.
     */
    private void updateViewBehind()
    {
        // Find the first sibling view, to which touch events are propagated
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null)
        {
            for (int i = 0; i < vg.getChildCount(); i++)
            {
                View v = vg.getChildAt(i);
                if (v != this)
                {
                    mViewBehind = v;
                    break;
                }
            }
        }
    }

    /**
     * Enable or disable the motion switcher functionality. When set to false, a completed swipe
     * closes the panel instead of expanding it.
     */
    @Override
    public void setEnabled(boolean enable)
    {
        // Only records the flag. super is not called, so View's own enabled state is unchanged and
        // touches are still handled.
        mEnabled = enable;
    }

    /**
     * Returns true is the gestured switcher is enabled, false otherwise.
     */
    @Override
    public boolean isEnabled()
    {
        return mEnabled;
    }

    /**
     * Capture touch events and respond to swiping from the edge of the view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        boolean processedEvent = false;
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mTouchX = e.getX();
                // Returning false for a down outside the edge zone means this view gets no more
                // events from that gesture. MOVE and UP therefore only arrive for edge swipes.
                if (e.getX() < mSwipeEdgeThreshold)
                {
                    processedEvent = true;
                    mDetecting = true;
                    // A new gesture starts from the closed position, not where the last one ended.
                    mSwipeX = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping)
                {
                    mSwipeX = e.getX();
                    invalidate();
                } else if (mDetecting)
                {
                    // Only a rightward move beyond touch slop starts the swipe.
                    if (e.getX() - mTouchX > mSwipeLengthThreshold)
                    {
                        mSwiping = true;
                        mSwipeX = e.getX();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // The sibling got the down of an edge gesture, so it gets the up too.
                processedEvent = mDetecting;
                mSwiping = false;
                mDetecting = false;

                // Lifting past a quarter of the width counts as a completed swipe. On a 1080 px
                // view that is 270 px, using integer division.
                if (mSwipeX > (getWidth() / 4))
                {
                    if (isEnabled())
                        animateExpand();
                    else
                    {
                        animateClose();
                        if (mSwitchEventListener != null)
                            mSwitchEventListener.switcherExpandedWhenDisabled();
                    }
                } else
                    animateClose();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture completes nothing: the panel closes and the sibling is told.
                processedEvent = mDetecting;
                mSwiping = false;
                mDetecting = false;
                animateClose();
                break;
        }

        // Forwards the gesture to the sibling behind so it still sees the touches. The sibling is
        // looked up again here because the parent may have been missing at init.
        if (processedEvent || mSwiping)
        {
            if (mViewBehind == null)
                updateViewBehind();
            if (mViewBehind != null)
                mViewBehind.dispatchTouchEvent(e);
        }

        return processedEvent;
    }

    /**
     * Creates an animation in which the panel expands to cover the full screen
     */
    private void animateExpand()
    {
        // Refreshes mBoxRect from the final mSwipeX so the expansion starts from where the finger
        // left the panel.
        updateBoxRect();

        mExpandInitialRect.set(mBoxRect);
        mScreenRect.set(0, 0, getWidth(), getHeight());
        // The target rect keeps the panel size and sits at the quarter offsets, which centers a
        // half-size panel. On 1080x1920 it is (270,480)-(810,1440).
        mCenterRect.left = getWidth() / 4;
        mCenterRect.top = getHeight() / 4;
        mCenterRect.right = mCenterRect.left + mBoxRect.width();
        mCenterRect.bottom = mCenterRect.top + mBoxRect.height();
        mExpandInitialAlpha = mBoxPaint.getAlpha();
        mCenterX = mBoxRect.exactCenterX();
        mCenterY = mBoxRect.exactCenterY();

        // Integer division happens before the float conversion: a 540x960 box gives 270.
        mInitialRadius = Math.min(mBoxRect.width(), mBoxRect.height()) / 2;
        // The largest distance from the panel center to any of the four corners, so the final
        // circle covers the whole view.
        mExpandedRadius = (float) Math.hypot(mCenterX, mCenterY);
        mExpandedRadius = (float) Math.max(mExpandedRadius, Math.hypot(getWidth() - mCenterX, mCenterY));
        mExpandedRadius = (float) Math.max(mExpandedRadius, Math.hypot(getWidth() - mCenterX, getHeight() - mCenterY));
        mExpandedRadius = (float) Math.max(mExpandedRadius, Math.hypot(mCenterX, getHeight() - mCenterY));

        // ObjectAnimator reaches setExpandProgress through this property name, so renaming either
        // one breaks the animation.
        mExpandAnimator = ObjectAnimator.ofFloat(this, "expandProgress", 0, 1);
        mExpandAnimator.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_ORDER));

        mExpandAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mExpanding = false;
                invalidate();
                if (mSwitchEventListener != null)
                    mSwitchEventListener.switcherExpanded();
            }
        });
        mExpandAnimator.setDuration(500);
        mExpandAnimator.start();
        // While this is set, onDraw also draws the circle using mExpandRadius.
        mExpanding = true;
    }

    /**
     * Creates an animation that closes the panel with a decelerating motion
     */
    private void animateClose()
    {
        // Animates through setSwipePosition from the last finger position back to 0.
        mExpandAnimator = ObjectAnimator.ofFloat(this, "swipePosition", mSwipeX, 0);
        mExpandAnimator.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_ORDER));

        mExpandAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Keeps onDraw drawing the panel while it slides back.
                mSwiping = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mSwiping = false;
                invalidate();
                if (mSwitchEventListener != null)
                    mSwitchEventListener.switcherClosed();
            }
        });
        mExpandAnimator.setDuration(500);
        mExpandAnimator.start();
    }

    /**
     * Animate the closing of the semi-opened panel with a bouncy effect
     */
    public void bounce()
    {
        // Positions are in swipe units, where -W/4 puts the panel fully off the left edge. The
        // panel starts 15% open and ends hidden.
        mExpandAnimator = ObjectAnimator.ofFloat(this, "swipePosition", (SEMI_OPENED_POSITION * getWidth()) - getWidth() / 4, -getWidth() / 4);
        mExpandAnimator.setInterpolator(new BounceInterpolator());

        mExpandAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // mBouncing stops onDraw from recomputing alpha. For negative positions that alpha
                // would be 0, which would hide the panel.
                mSwiping = true;
                mBouncing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mSwiping = false;
                mBouncing = false;
                invalidate();
            }
        });
        mExpandAnimator.setDuration(800);
        mExpandAnimator.start();
    }

    /**
     * Animates the opening of the panel
     */
    public void reveal()
    {
        // Slides from fully hidden to 15% open. On a 1080 px view this runs from -270 to -108,
        // leaving the right edge at 162.
        mExpandAnimator = ObjectAnimator.ofFloat(this, "swipePosition", -getWidth() / 4, (SEMI_OPENED_POSITION * getWidth()) - getWidth() / 4);
        mExpandAnimator.setInterpolator(new DecelerateInterpolator());

        mExpandAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                mSwiping = true;
                mBouncing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Both flags stay set so the panel remains drawn semi-open. bounce() closes it and
                // clears them.
                mSwiping = true;
                mBouncing = true;
                invalidate();
            }
        });
        mExpandAnimator.setDuration(1500);
        mExpandAnimator.start();
    }

    /**
     * Sets the expand animation progress
     *
     * @param progress from 0 to 1
     */
    public void setExpandProgress(float progress)
    {
        // progress runs from 0 to 1. The radius goes from half the panel's smaller side to the corner
        // distance, and alpha goes from its starting value to 255.
        mExpandRadius = interpolate(0.0f, mInitialRadius, 1.0f, mExpandedRadius, progress);
        mBoxRect = mRectEvaluator.evaluate(progress, mExpandInitialRect, mCenterRect);

        int alpha = (int) interpolate(0.0f, mExpandInitialAlpha, 1.0f, 255.0f, progress);

        mBoxPaint.setAlpha(alpha);
        if (mBoxDrawable != null)
            mBoxDrawable.setAlpha(alpha);

        invalidate();
    }

    /**
     * Sets the position of the panel when swiping with the finger or animating
     *
     * @param xPosition horizontal position of the panel
     */
    public void setSwipePosition(float xPosition)
    {
        mSwipeX = xPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mSwiping || mExpanding)
        {
            if (mSwiping)
            {
                if (!mBouncing)
                {
                    // Alpha grows with the swipe: 0 at the edge and 255 at half the width. On a
                    // 1080 px view, mSwipeX 270 gives 127; past 540 it stays at 255.
                    int alpha = (int) interpolate(0, 0, getWidth() / 2, 255, mSwipeX);
                    mBoxPaint.setAlpha(alpha);

                    if (mBoxDrawable != null)
                        mBoxDrawable.setAlpha(alpha);
                }
                updateBoxRect();
            }

            canvas.drawRect(mBoxRect, mBoxPaint);

            if (mExpanding)
                canvas.drawCircle(mCenterX, mCenterY, mExpandRadius, mBoxPaint);

            if (mBoxDrawable != null)
            {
                int width = mBoxDrawable.getIntrinsicWidth();
                int height = mBoxDrawable.getIntrinsicHeight();

                // Scale factor that fits the drawable inside the panel minus the padding, keeping
                // its aspect ratio.
                double scale = Math.min((double) (mBoxRect.width() - mBoxDrawablePadding * 2) / (double) width, (double) (mBoxRect.height() - mBoxDrawablePadding * 2) / (double) height);
                width *= scale;
                height *= scale;

                int xPosition = mBoxRect.left + mBoxDrawablePadding + (mBoxRect.width() - width - mBoxDrawablePadding * 2) / 2;
                int yPosition = mBoxRect.top + mBoxDrawablePadding + (mBoxRect.height() - height - mBoxDrawablePadding * 2) / 2;

                // The bounds are centered on the origin so the rotation below turns the drawable
                // about its own center.
                mBoxDrawable.setBounds(-width / 2, -height / 2, (width / 2), (height / 2));

                canvas.save();

                canvas.translate(width / 2 + xPosition, height / 2 + yPosition);
                canvas.rotate(mBoxDrawableRotation);

                mBoxDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Setter and getter methods for the rotation of the drawable shown in the panel
     */
    public void setBoxDrawableRotation(float rotation)
    {
        mBoxDrawableRotation = rotation;
    }

    public float getBoxDrawableRotation()
    {
        return mBoxDrawableRotation;
    }

    /**
     * Set what drawable to display in the center of the panel
     */
    public void setBoxDrawable(Drawable drawable)
    {
        mBoxDrawable = drawable;
    }

    /**
     * Updates the screen position of the panel
     */
    private void updateBoxRect()
    {
        // We draw the panel as half the width and half the height
        int height = getHeight() / 2;
        int width = getWidth() / 2;
        // mSwipeX 0 places the panel half off-screen; on 1080 px it spans -270 to 270. mSwipeX
        // -W/4 hides it fully.
        int left = (int) (-getWidth() / 4 + mSwipeX);
        int top = getHeight() / 4;

        mBoxRect.set(left, top, left + width, top + height);
    }

    /**
     * Linear map of progress from [startPoint, endPoint] to [startValue, endValue]. Outside that
     * range it clamps to the end values.
     */
    private static float interpolate(float startPoint, float startValue, float endPoint, float endValue, float progress)
    {
        float result;
        if (progress < startPoint)
            result = startValue;
        else if (progress > endPoint)
            result = endValue;
        else
        {
            float progressNormalized = (progress - startPoint) / (endPoint - startPoint);
            result = startValue + (progressNormalized * (endValue - startValue));
        }
        return result;
    }

    /**
     * Sets the listener object to notify the caller of the panel's state
     */
    public void setSwitchEventListener(SwitchEvent listener)
    {
        mSwitchEventListener = listener;
    }
}
