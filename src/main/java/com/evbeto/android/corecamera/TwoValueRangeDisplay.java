/*
 * Draws a read-only horizontal range indicator: a text label or an icon at each end, a gray track
 * between them, and an accent-colored thumb when the subclass's current value lies within its
 * bounds. A filled segment runs from one end of the track to the thumb. Subclasses supply the
 * bounds, the value, and either two text labels or two drawable resource ids; text is used only
 * when both labels are non-null. The constructors build the paints once, onDraw recomputes all
 * geometry from the current view size on every pass, and refresh only invalidates, so a changed
 * value appears on the next draw.
 */
package com.evbeto.android.corecamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

abstract public class TwoValueRangeDisplay extends View  {

	protected abstract float getLowerBound();
	protected abstract float getUpperBound();
	protected abstract float getValue();
	
	protected abstract int getLowerBoundResource();
	protected abstract int getUpperBoundResource();
	protected abstract String getLowerBoundLabel();
	protected abstract String getUpperBoundLabel();
	
    private Paint mTextPaint;
    private Paint mThumbPaint;
    private Paint mLinePaint;
    private Paint mProtectionPaint;
    /**
     * Given in dp and converted to pixels once, when the line paint is built in initializeDisplay.
     */
    private static float STROKE_WIDTH = 3;
    
    /**
     * Chooses the end the filled segment grows from; initializeDisplay sets it to true, so the
     * left end is the default.
     */
    private boolean mDrawFromLeft;
    
	public TwoValueRangeDisplay(Context context) {
		super(context);
		initializeDisplay();
	}
	public TwoValueRangeDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeDisplay();
	}
	
	/**
	 * Both constructors call this before any draw can happen, because redraw uses all four paints
	 * directly.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initializeDisplay() {
        mTextPaint = new Paint();
        mTextPaint.setColor( Color.WHITE );
        mTextPaint.setStyle( Paint.Style.FILL );
        mTextPaint.setTextAlign( Paint.Align.LEFT );
        mTextPaint.setShadowLayer(dpToPx(2), 0,0, Color.BLACK);
        mTextPaint.setAntiAlias(true);
                
        mThumbPaint = new Paint();
        mThumbPaint.setColor( getResources().getColor(R.color.preference_accent) );
        mThumbPaint.setStyle( Paint.Style.FILL );
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setShadowLayer(dpToPx(1.5f), 0,dpToPx(1), Color.BLACK);
        
        mLinePaint = new Paint();
        mLinePaint.setColor( Color.BLACK );
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dpToPx(STROKE_WIDTH));
        
        mProtectionPaint = new Paint();
        mProtectionPaint.setColor( getResources().getColor(R.color.notification_area_background) );
        mProtectionPaint.setStyle( Paint.Style.FILL );
        mProtectionPaint.setAntiAlias(true);
        
        setDrawFromLeft(true);
        // Under hardware acceleration, shadow layers on non-text shapes are drawn only in a
        // software layer, so the view switches to one on API 11 and later.
        if (Util.isHoneycomb()) setLayerType(View.LAYER_TYPE_SOFTWARE, mThumbPaint);
	}
	
	protected void setDrawFromLeft(boolean fromLeft) {
		mDrawFromLeft = fromLeft;
	}
	protected boolean getDrawFromLeft() {
		return mDrawFromLeft;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		redraw(canvas);
	}
	private void redraw(Canvas canvas) {
				
		// The text size is 12dp, capped at the view height so labels never overflow a short view.
		mTextPaint.setTextSize(Math.min(getHeight(), dpToPx(12)));
		
		float lowerBoundLabelSize, upperBoundLabelSize;
		if ( (getLowerBoundLabel() != null) && (getUpperBoundLabel() != null)) {
			String lowerBoundLabel = String.format("%s ", getLowerBoundLabel());
			String upperBoundLabel = String.format(" %s", getUpperBoundLabel());
			
			// The measured widths include the padding spaces, so the track starts after the
			// visible text plus some gap.
			Rect lowerTextSize = getTextSize(String.format("%s ", lowerBoundLabel),mTextPaint);
			Rect upperTextSize = getTextSize(String.format("%s ", upperBoundLabel),mTextPaint);
			
			lowerBoundLabelSize = lowerTextSize.width(); 
			upperBoundLabelSize = upperTextSize.width();
			
			// The baseline is the vertical centre plus half the text height, so the text looks
			// vertically centred.
			canvas.drawText(lowerBoundLabel, 0, getHeight()/2 + lowerTextSize.height()/2, mTextPaint);
			canvas.drawText(upperBoundLabel, getWidth()- upperBoundLabelSize, getHeight()/2 + upperTextSize.height()/2, mTextPaint);	
		} else {
			BitmapDrawable lowerBoundDrawable = ((BitmapDrawable)getResources().getDrawable(getLowerBoundResource()));
			BitmapDrawable upperBoundDrawable = ((BitmapDrawable)getResources().getDrawable(getUpperBoundResource()));
			
			// Each icon is scaled to the full view height with its aspect ratio kept. For example,
			// a height of 40 with a 64x32 bitmap gives a width of 40/32*64 = 80.
			RectF lowerRect = new RectF(0,0,((float)(getHeight())/lowerBoundDrawable.getBitmap().getHeight())*lowerBoundDrawable.getBitmap().getWidth(), (float) getHeight());
			RectF upperRect = new RectF(0,0,((float)(getHeight())/upperBoundDrawable.getBitmap().getHeight())*upperBoundDrawable.getBitmap().getWidth(), (float) getHeight());
			
			upperRect.offset(getWidth()-upperRect.width(), 0);
			
			// The protection ovals are drawn first, so the icons are painted on top of them.
			canvas.drawOval(lowerRect, mProtectionPaint);
			canvas.drawOval(upperRect, mProtectionPaint);
			
			lowerBoundLabelSize = lowerRect.width();
			upperBoundLabelSize = upperRect.width();

			// Both axes are inset by 10% of the width, so an 80x40 rect becomes 64x24. This
			// happens after the label sizes are taken, so the track still starts at the oval's
			// outer edge.
			lowerRect.inset(lowerRect.width()*0.1f, lowerRect.width()*0.1f);
			upperRect.inset(upperRect.width()*0.1f, upperRect.width()*0.1f);
			
			canvas.drawBitmap(lowerBoundDrawable.getBitmap(), new Rect(0,0,lowerBoundDrawable.getBitmap().getWidth(), lowerBoundDrawable.getBitmap().getHeight()), lowerRect, mTextPaint);
			canvas.drawBitmap(upperBoundDrawable.getBitmap(), new Rect(0,0,upperBoundDrawable.getBitmap().getWidth(), upperBoundDrawable.getBitmap().getHeight()), upperRect, mTextPaint);
		}
		
		// The track spans the gap between the two end items and the middle 80% of the height. Its
		// height is also used as the thumb diameter.
		RectF trackRect = new RectF(lowerBoundLabelSize, 0.1f*getHeight(), getWidth()-upperBoundLabelSize-1,0.9f*getHeight());
		float thumbWidth = trackRect.height();
		
		// Draw actual track
		mLinePaint.setColor(Color.GRAY);
		canvas.drawLine(trackRect.left, trackRect.centerY(), trackRect.right, trackRect.centerY(), mLinePaint);

		// If the value falls within the range of the specified options, display the value
		if ((getValue() >= getLowerBound()) && (getValue() <= getUpperBound())) {
			// Find where the thumb is on the track
			RectF thumbRect = new RectF();
			// pos is the value's fraction of the range. The thumb moves over the track width minus
			// one thumb width, so it never overhangs. For example, bounds 0..10, value 5, track
			// 40..240 and thumb 20 give left = 0.5*(200-20)+40 = 130.
			float pos = (getValue()-getLowerBound())/(getUpperBound()-getLowerBound());
			
			thumbRect.left = pos*(trackRect.right-trackRect.left-thumbWidth)+trackRect.left;
			thumbRect.right = thumbRect.left + thumbWidth;
			thumbRect.top = trackRect.top;
			thumbRect.bottom = trackRect.bottom;
			
			mLinePaint.setColor(getResources().getColor(R.color.preference_accent));
			// The accent segment ends at the thumb centre, starting from the left or right track
			// end depending on mDrawFromLeft.
			if (getDrawFromLeft()) {
				canvas.drawLine(trackRect.left, trackRect.centerY(), thumbRect.centerX(), thumbRect.centerY(), mLinePaint);
			} else {
				canvas.drawLine(trackRect.right, trackRect.centerY(), thumbRect.centerX(), thumbRect.centerY(), mLinePaint);
			}
			canvas.drawOval(thumbRect, mThumbPaint);

		}
	}
	
	/**
	 * The width comes from measureText, which counts the advance including spaces that glyph
	 * bounds ignore. The height comes from the glyph bounds.
	 */
	private Rect getTextSize(String text, Paint paint) { 
		Rect rect = new Rect(); 
		paint.getTextBounds(text, 0, text.length(), rect);
		int w = (int) paint.measureText(text);
		int h = rect.height();
		rect.set(0, 0, w, h); // Now set the size of the Rect again
		return rect;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel, so 3dp at density 1.5 gives 5px.
	 */
	private int dpToPx(float dp) {
	    float scale = getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}	
	/**
	 * Subclasses or owners call this after the value or bounds change, to schedule a redraw.
	 */
	public void refresh() {
        invalidate();
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    /**
     * Only EXACTLY yields the parent's size. Under AT_MOST or UNSPECIFIED the result stays at its
     * starting value of 0.
     */
    private int measureWidth(int measureSpec) {
    	int result = 0; 
    	int specMode = MeasureSpec.getMode(measureSpec);
    	int specSize = MeasureSpec.getSize(measureSpec);

    	if (specMode==MeasureSpec.EXACTLY) {
    		result = specSize;
    	} else {
    		if (specMode == MeasureSpec.AT_MOST) {
    			result = Math.min(result, specSize);
    		}    			
    	}
    	return result;
    }
    /**
     * Follows the same rules as measureWidth, applied to the height spec.
     */
    private int measureHeight(int measureSpec) {
    	int result = 0; 
    	int specMode = MeasureSpec.getMode(measureSpec);
    	int specSize = MeasureSpec.getSize(measureSpec);

    	if (specMode==MeasureSpec.EXACTLY) {
    		result = specSize;
    	} else {
    		if (specMode == MeasureSpec.AT_MOST) {
    			result = Math.min(result, specSize);
    		}    			
    	}   	
    	return result;
    }	
}
