package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evbeto.android.corecamera.Util;
import com.evbeto.android.corecamera.internal.Element;
import com.evbeto.android.corecamera.internal.ElementList;
import com.evbeto.android.corecamera.ui.interfaces.OnSlideEvent;

/**
 * Horizontal logarithmic scale of Elements. Dragging selects an element, and elements below the
 * lower limit cannot be picked by dragging.
 */
@SuppressWarnings("UnusedDeclaration")
public class BaseScaleDisplay extends View implements View.OnTouchListener {

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final float SCALE_TICK_WIDTH_DP = 1f; // In dp
    private static final float MARKER_WIDTH_DP = 6f;     // In dp

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Objects
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    private Paint mTextPaint;      // Text painter
    private Paint mScalePaint;     // Scale painter (white)
    private Paint mScalePaintRed;  // Scale painter (red)
    private Paint mGraphPaint;     // Graph painter
    private Path mGraphPath;       // Graph path object
    private Path mTriangleMark;    // Triangle mark object

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private float mHalfScaleTickWidth;
    private float mHalfMarkerWidth;
    private float[] mRelativePos;
    private ElementList mDisplayElements;
    private Element mCurrentElement;
    private int mCurrentElementIndex;
    private double mLowerLimit;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Variables
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean mFingerDragging = false;
    private float mFingerDragX;
    private int mFingerDragIndex;
    private OnSlideEvent mOnSlideListener = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public BaseScaleDisplay(Context context) {
        super(context);
        initialize();
    }

    public BaseScaleDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Initialization /Configuration
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initialize graphic objects that will be used in preview mode and actual execution mode
     */
    protected void initialize() {
        // Initialize text paint object
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);

        // Initialize scale paints (white, red) object
        mScalePaint = new Paint();
        mScalePaint.setColor(Color.WHITE);
        mScalePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mScalePaint.setAntiAlias(true);
        mScalePaintRed = new Paint();
        mScalePaintRed.setColor(Color.RED);
        mScalePaintRed.setStyle(Paint.Style.FILL_AND_STROKE);

        // Initialize graph paint object
        mGraphPaint = new Paint();
        mGraphPaint.setColor(Color.BLACK);
        mGraphPaint.setAlpha(128);
        mGraphPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mGraphPaint.setAntiAlias(true);
        mGraphPath = new Path();

        // Initialize triangle mark
        mTriangleMark = new Path();

        // Initialize sample data if we are in edit mode
        if (isInEditMode()) {
            initializeSampleData();
            // In edit mode the dp values are used as pixels and are not halved.
            mHalfScaleTickWidth = SCALE_TICK_WIDTH_DP;
            mHalfMarkerWidth = MARKER_WIDTH_DP;
        } else {
            mHalfScaleTickWidth = Util.getPixelsFromDp(SCALE_TICK_WIDTH_DP,
                    getResources()) / 2.0f;
            mHalfMarkerWidth = Util.getPixelsFromDp(MARKER_WIDTH_DP,
                    getResources()) / 2.0f;
        }

        // Listen for touch events
        setOnTouchListener(this);

        // Set the default lower limit
        setLowerLimit(0);
    }

    /**
     * Initialize sample data
     */
    protected void initializeSampleData() {}

    /**
     * Set the element display
     *
     * @param displayElements Elements to display
     */
    public void setDisplayElements(ElementList displayElements) {
        // Assign display elements
        mDisplayElements = displayElements;

        // Initialize relative pos array
        mRelativePos = new float[mDisplayElements.length()];
        // Values must be positive and largest must differ from smallest, otherwise positions
        // become NaN. With the sample apertures 2.8 to 7.1, f/4.2 maps to (ln 4.2 − ln 2.8) / (ln
        // 7.1 − ln 2.8) ≈ 0.44.
        double max = Math.log(mDisplayElements.getLargest().getValue());
        double min = Math.log(mDisplayElements.getSmallest().getValue());

        // The relative position of each element is computed on a logarithmic scale
        for (int i = 0; i < mDisplayElements.length(); i++) {
            mRelativePos[i] = (float) ((Math.log(mDisplayElements.get(i).getValue()) - min) / (max - min));
        }

        // Set the active element to be the middle of the scale
        setCurrentElement(mDisplayElements.getMiddle());
    }

    /**
     * Set on slide listener
     *
     * @param onSlideListener Listener to attach
     */
    public void setOnSlideListener(OnSlideEvent onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Draw and refresh
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDraw(Canvas canvas) {
        // Use the parent implementation
        super.onDraw(canvas);

        // Draw
        redraw(canvas);
    }

    /**
     * Draw
     *
     * @param canvas Object where drawing is performed
     */
    private void redraw(Canvas canvas) {

        // If no values are specified, no redraw is performed
        if (mDisplayElements == null) return;

        // Get width, height and text (font) height
        float width = getWidth();
        float height = getHeight();
        // The height is split into sixths: text in the top 2/6, marker from 3/6 to 5/6, ticks from
        // 5/6 to the bottom.
        float textHeight = (height * 2) / 6;

        // Reset the path object (graph)
        mGraphPath.reset();

        float xLower = 0;
        if(getLowerLimit() == 0) {
            mGraphPath.moveTo(0, height);
        } else {
            double max = Math.log(mDisplayElements.getLargest().getValue());
            double min = Math.log(mDisplayElements.getSmallest().getValue());
            // The lower limit is placed with the same log mapping, and the shaded wedge starts on
            // the diagonal at that point. A limit outside the element range gives a position
            // outside 0..1.
            xLower = (float) ((Math.log(getLowerLimit()) - min) / (max - min));
            mGraphPath.moveTo(xLower * width, (1 - xLower) * height);
        }

        // Draw graph (background)
        mGraphPath.lineTo(width, 0);
        mGraphPath.lineTo(width, height);
        if(getLowerLimit() == 0) {
            mGraphPath.close();
        } else {
            mGraphPath.lineTo(xLower * width, height);
            mGraphPath.close();
        }
        // Show the graphic object
        canvas.drawPath(mGraphPath, mGraphPaint);

        // Draw pointer
        float x = mRelativePos[mCurrentElementIndex] * width;
        mTriangleMark.reset();
        // The marker tip points down at 5/6 height, with a rectangular body from 3/6 to 4/6 that
        // is 2 × mHalfMarkerWidth wide.
        mTriangleMark.moveTo(x, 5 * height / 6);
        mTriangleMark.lineTo(x - mHalfMarkerWidth, 4 * height / 6);
        mTriangleMark.lineTo(x - mHalfMarkerWidth, 3 * height / 6);
        mTriangleMark.lineTo(x + mHalfMarkerWidth, 3 * height / 6);
        mTriangleMark.lineTo(x + mHalfMarkerWidth, 4 * height / 6);
        mTriangleMark.close();
        // Draw triangle mark
        canvas.drawPath(mTriangleMark, mScalePaint);

        // Draw measures on the ruler
        for (int i = 0; i < mDisplayElements.length(); i++) {
            x = mRelativePos[i] * width - mHalfScaleTickWidth;
            float x2 = mRelativePos[i] * width + mHalfScaleTickWidth;

            // Draw ruler
            canvas.drawRect(
                    x, 5 * height / 6,
                    x2, height,
                    mScalePaint);
            // Highlight the current element's tick
            if (i == mCurrentElementIndex) {
                // The current tick is painted again in red at double width over the white one.
                x = mRelativePos[i] * width - mHalfScaleTickWidth * 2;
                x2 = mRelativePos[i] * width + mHalfScaleTickWidth * 2;
                canvas.drawRect(
                        x, 5 * height / 6,
                        x2, height,
                        mScalePaintRed);
            }
        }

        // Draw the text
        mTextPaint.setTextSize(textHeight);
        // Smallest and largest refer to element values, not string length. The end labels are
        // anchored to the left and right edges.
        String smallestName = mDisplayElements.getSmallest().getName();
        String largestName = mDisplayElements.getLargest().getName();
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(smallestName, 0, textHeight, mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(largestName, width, textHeight, mTextPaint);
        float smallestWidth = mTextPaint.measureText(smallestName);
        float largestWidth = mTextPaint.measureText(largestName);

        // Draw the element's name
        String elementName = mCurrentElement.getName();
        float elementNameWidth = mTextPaint.measureText(elementName);
        float textX = mRelativePos[mCurrentElementIndex] * width;
        // The name is centred over the pointer but pushed inward so it does not overlap the end
        // labels. With an end label 40 px wide and a name 30 px wide, a pointer at x = 10 moves
        // the name to x = 55.
        if (textX - elementNameWidth / 2 < smallestWidth) {
            textX = smallestWidth + (elementNameWidth / 2);
        } else if (textX + elementNameWidth / 2 > width - largestWidth) {
            textX = width - largestWidth - (elementNameWidth / 2);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawRect(
                textX - elementNameWidth / 2, 0,
                textX + elementNameWidth / 2, textHeight,
                mGraphPaint);
        canvas.drawText(elementName, textX, textHeight, mTextPaint);

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Scaling and positioning
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is 0, so wrap_content or UNSPECIFIED yields a zero size. The view needs
        // an exact or match_parent size.
        int desiredWidth = 0;
        int desiredHeight = 0;
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int chosenWidth = measureWidth(widthMode, widthSize, desiredWidth);
        int chosenHeight = measureHeight(heightMode, heightSize, desiredHeight);
        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    /**
     * Determine width
     *
     * @param mode         Width measurement mode
     * @param size         Width
     * @param desiredWidth Width desired
     * @return Chosen Width
     */
    private int measureWidth(int mode, int size, int desiredWidth) {
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                return size;
            case View.MeasureSpec.AT_MOST:
                return Math.min(desiredWidth, size);
            case View.MeasureSpec.UNSPECIFIED:
            default:
                return desiredWidth;
        }
    }

    /**
     * Determine height
     *
     * @param mode          Height measurement mode
     * @param size          Height available
     * @param desiredHeight Desired height
     * @return Chosen height
     */
    private int measureHeight(int mode, int size, int desiredHeight) {
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                return size;
            case View.MeasureSpec.AT_MOST:
                return Math.min(desiredHeight, size);
            case View.MeasureSpec.UNSPECIFIED:
            default:
                return desiredHeight;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Touch events
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFingerDragging = true;
                mFingerDragX = event.getX();
                // The drag is measured from the touch-down point and the index at that moment.
                // Moves are therefore absolute offsets, not accumulated.
                mFingerDragIndex = mCurrentElementIndex;
                if (mOnSlideListener != null) mOnSlideListener.onSlideStart();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mFingerDragging) {
                    mFingerDragging = false;
                    if (mOnSlideListener != null) mOnSlideListener.onSlideStop();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mFingerDragging && mDisplayElements != null) {
                    float distPixels = event.getX() - mFingerDragX;
                    // A pixel offset becomes a fraction of the width. For example, 60 px on a 300
                    // px view adds 0.2 to the start position.
                    float dist = distPixels / getWidth();
                    touchEvent(mRelativePos[mFingerDragIndex] + dist);
                }
                return true;
        }

        // Only down, up, cancel and move are consumed, and getAction is compared unmasked.
        return false;
    }

    /**
     * Handle the position x (in relative form) and trigger the event
     *
     * @param x Relative x position
     */
    private void touchEvent(float x) {
        if (x > 1) {
            raiseTouchEvent(0);
        } else if (x < 0) {
            if(mDisplayElements.get(mRelativePos.length - 1).getValue() >= getLowerLimit()) {
                raiseTouchEvent(mRelativePos.length - 1);
            }
        } else {
            // Picks the upper endpoint of the first interval containing x, skipping elements below
            // the lower limit. If none match, the last element at or above the limit is used; if
            // there is none, nothing changes.
            for (int i = 1; i < mRelativePos.length; i++) {
                if (isBetween(x, mRelativePos[i - 1], mRelativePos[i])) {
                    if (mDisplayElements.get(i).getValue() < getLowerLimit()) {
                        continue;
                    }
                    raiseTouchEvent(i);
                    return;
                }
            }
            // If we got here is because the Element does not matches
            // it must get the last one
            for (int i = mRelativePos.length - 1; i >= 0; i--) {
                if (mDisplayElements.get(i).getValue() >= getLowerLimit()) {
                    raiseTouchEvent(i);
                    return;
                }
            }
        }
    }

    /**
     * Determine if a number 'number' is between d1 and d2 (ordered)
     *
     * @param number Number to compare
     * @param d1     Boundary 1
     * @param d2     Boundary 2
     * @return True if number is between d1 and d2 either direction
     */
    private boolean isBetween(double number, double d1, double d2) {
        // Accepts both increasing and decreasing neighbour positions.
        if (d1 > d2) { // Ordered (decreasing) d1,...,d2
            if (number >= d2 && number <= d1) {
                return true;
            } else {
                return false;
            }
        } else { // Ordered (increasing) d1,...,d2
            if (number >= d1 && number <= d2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Raise touch event
     *
     * @param i Index of the element selected
     */
    private void raiseTouchEvent(int i) {
        // The hook runs before mCurrentElement changes, so getCurrentElement inside it still
        // returns the previous element. It fires on every move, even when the index is unchanged.
        onElementChanged(mDisplayElements.get(i));
        mCurrentElement = mDisplayElements.get(i);
        mCurrentElementIndex = i;
        invalidate();
    }

    /**
     * Triggered (internal) when the current element changes
     *
     * @param element New element
     */
    protected void onElementChanged(Element element) {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Accessors
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the current element
     *
     * @return Current element
     */
    public Element getCurrentElement() {
        return mCurrentElement;
    }

    /**
     * Set the current element
     *
     * @param element Element set
     */
    public void setCurrentElement(Element element) {
        // setDisplayElements must be called first, because mDisplayElements is read here.
        mCurrentElement = element;
        for (int i = 0; i < mDisplayElements.length(); i++) {
            // If no match is found, the pointer goes to index 0 while the label still shows the
            // element passed in.
            if (mDisplayElements.get(i).equals(element)) {
                mCurrentElementIndex = i;
                // postInvalidate may be called off the UI thread. The not-found path uses
                // invalidate, which must run on the UI thread.
                postInvalidate();
                return;
            }
        }
        mCurrentElementIndex = 0;
        invalidate();
    }

    /**
     * Get the lower limit allowed
     * @return Lower limit
     */
    public double getLowerLimit() {
        return mLowerLimit;
    }

    /**
     * Set the lower limit
     * @param lowerLimit New lower limit
     */
    public void setLowerLimit(double lowerLimit) {
        // Does not redraw. The new limit applies on the next draw and the next drag.
        mLowerLimit = lowerLimit;
    }
}
