package app.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evbeto.android.cinema.pro.R;

public class CircleRippleView extends ImageView {
	public int color;
	public float animationProgress;
	public ValueAnimator colorAnimator;
	public int centerX;
	public int centerY;
	public Paint fillPaint;
	public int outerRadius;
	public int pressedColor;
	public int ringRadius;
	public ObjectAnimator animator;
	public Paint strokePaint;
	public int strokeWidth;

	public float getAnimationProgress() {
		return animationProgress;
	}

	@TargetApi(21)
	private void setElevationCompat(int i) {
		setElevation((float)i);
	}

	public void setAnimationProgress(float f) {
		animationProgress = f;
		postInvalidateOnAnimation();
	}

	/**
	 * pressedColor brightens each RGB channel by 10, capped at 255; for example, 0xFF202020
	 * becomes 0xFF2A2A2A. The stroke uses the same colour at alpha 75.
	 */
	public void setColor(int i) {
		color = i;
		pressedColor = Color.argb(Math.min(255, Color.alpha(this.color))
				, Math.min(255, Color.red(this.color) + 10)
				, Math.min(255, Color.green(this.color) + 10),
				Math.min(255, Color.blue(this.color) + 10));
		fillPaint.setColor(color);
		strokePaint.setColor(color);
		strokePaint.setAlpha(75);
		postInvalidateOnAnimation();
	}

	public CircleRippleView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		// -16777216 is 0xFF000000, opaque black. It is the colour used when no attribute set is
		// given.
		int i = -16777216;
		color = i;
		setFocusable(true);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setClickable(true);
		fillPaint = new Paint(1);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(1);
		strokePaint.setStyle(Paint.Style.STROKE);
	    int j = i;
		// The default stroke is 8dp. The styled attributes can override it and the colour.
		strokeWidth = (int) TypedValue.applyDimension(1, 8.0F, getResources().getDisplayMetrics());
		if (paramAttributeSet != null) {
			TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.CircleRippleView);
			j = localTypedArray.getColor(R.styleable.CircleRippleView_circleColor, i);
			strokeWidth = (int) localTypedArray.getDimension(R.styleable.CircleRippleView_circleStrokeWidth, strokeWidth);
			localTypedArray.recycle();
		}
		setColor(j);
		TypedValue.applyDimension(1, 6.0F, getResources().getDisplayMetrics());
		TypedValue.applyDimension(1, 2.0F, getResources().getDisplayMetrics());
		strokePaint.setStrokeWidth(strokeWidth);
		i = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// setPressed replaces both float values before every start.
		animator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0F, 0.0F);
		animator.setDuration(i);
		colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator());
		colorAnimator.setDuration(i);
		colorAnimator.addUpdateListener(new ValueUpdater(this, 0));
	}

	@Override
	public void onDraw(Canvas paramCanvas) {
		// The ring is drawn only while progress is positive, out to ringRadius + progress, which
		// reaches strokeWidth when fully pressed.
		if (animationProgress > 0.0F)
			paramCanvas.drawCircle(centerX, centerY, ringRadius + animationProgress, strokePaint);
		paramCanvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, fillPaint);
		super.onDraw(paramCanvas);
	}

	@Override
	public void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
		centerX = (paramInt1 / 2);
		centerY = (paramInt2 / 2);
		// The circle fits the smaller side, and the ring sits 1.5 strokes inside the edge. For a
		// 100x80 view with stroke 8, outerRadius is 40 and ringRadius is 28.
		outerRadius = (Math.min(paramInt1, paramInt2) / 2);
		ringRadius = ((outerRadius - strokeWidth - strokeWidth / 2));
	}

	@Override
	public void setPressed(boolean paramBoolean) {
		super.setPressed(paramBoolean);
		if (fillPaint != null) {
			Paint localPaint = fillPaint;
			int i;
			if (paramBoolean)
				i = pressedColor;
			else
				i = color;
			localPaint.setColor(i);
		}
	    // Pressing grows the ring from its current progress; releasing shrinks it from full
	    // strokeWidth down to 0.
	    if (paramBoolean) {
			animator.setFloatValues(animationProgress, strokeWidth);
			animator.start();
		} else {
			animator.setFloatValues(strokeWidth, 0.0F);
			animator.start();
		}
	}
}
