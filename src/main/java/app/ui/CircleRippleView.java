/*
 * Draws a filled circle behind the image content and, while pressed, grows a translucent ring
 * outward from just inside its edge. setPressed switches the fill to a slightly lighter colour and
 * animates animationProgress up to the stroke width, or back to zero on release. onDraw adds that
 * progress to the ring radius. Colours go through setColor, which a ValueUpdater also calls with
 * colorAnimator's values.
 */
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
import android.os.Build;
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

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setElevationCompat(int elevation) {
		setElevation(elevation);
	}

	public void setAnimationProgress(float progress) {
		animationProgress = progress;
		// Called by the ObjectAnimator by property name; the view redraws on the next frame.
		postInvalidateOnAnimation();
	}

	public void setColor(int newColor) {
		color = newColor;
		// The pressed colour lightens each RGB channel by 10, capped at 255, and keeps the alpha:
		// 0xFF102030 becomes 0xFF1A2A3A.
		pressedColor = Color.argb(Math.min(255, Color.alpha(this.color))
				, Math.min(255, Color.red(this.color) + 10)
				, Math.min(255, Color.green(this.color) + 10),
				Math.min(255, Color.blue(this.color) + 10));
		fillPaint.setColor(color);
		strokePaint.setColor(color);
		// The ring uses the same hue at alpha 75 of 255.
		strokePaint.setAlpha(75);
		postInvalidateOnAnimation();
	}

	public CircleRippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Opaque black is the colour used when no attribute set is given.
		int defaultColor = Color.BLACK;
		color = defaultColor;
		setFocusable(true);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setClickable(true);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
	    int initialColor = defaultColor;
		// The default stroke is 8dp. The styled attributes can override it and the colour.
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRippleView);
			initialColor = a.getColor(R.styleable.CircleRippleView_circleColor, defaultColor);
			strokeWidth = (int) a.getDimension(R.styleable.CircleRippleView_circleStrokeWidth, strokeWidth);
			a.recycle();
		}
		setColor(initialColor);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, getResources().getDisplayMetrics());
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());
		strokePaint.setStrokeWidth(strokeWidth);
		int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// Both end values start at 0; setPressed replaces them before each start.
		animator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0F, 0.0F);
		animator.setDuration(duration);
		colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator());
		colorAnimator.setDuration(duration);
		// Mode 0 makes the updater push each animated colour into setColor.
		colorAnimator.addUpdateListener(new ValueUpdater(this, 0));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The ring is skipped while idle; while pressed, its radius grows from ringRadius by up to
		// strokeWidth.
		if (animationProgress > 0.0F)
			canvas.drawCircle(centerX, centerY, ringRadius + animationProgress, strokePaint);
		// The fill is inset by one stroke width from the inscribed radius.
		canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, fillPaint);
		super.onDraw(canvas);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = (w / 2);
		centerY = (h / 2);
		outerRadius = (Math.min(w, h) / 2);
		// A 200px view with a 20px stroke gives outerRadius 100 and ringRadius 70, so the ring's
		// centre line moves from 70 to 90 and its outer edge reaches 100.
		ringRadius = ((outerRadius - strokeWidth - strokeWidth / 2));
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (fillPaint != null) {
			int fillColor;
			if (pressed)
				fillColor = pressedColor;
			else
				fillColor = color;
			fillPaint.setColor(fillColor);
		}
	    if (pressed) {
			// A press starts from the current progress, so pressing during a release continues
			// from there; a release always runs from the full strokeWidth down to zero.
			animator.setFloatValues(animationProgress, strokeWidth);
			animator.start();
		} else {
			animator.setFloatValues(strokeWidth, 0.0F);
			animator.start();
		}
	}
}
