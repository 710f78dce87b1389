/*
 * A FrameLayout whose first added child is a rocker that slides along the layout's long axis,
 * which is vertical when the layout is taller than it is wide. onInterceptTouchEvent records where
 * a gesture starts and sets the shared dragging flag once the pointer has moved far enough while
 * the rocker is enabled. onTouch then moves the rocker with the pointer, clamped inside the
 * layout, and on release animates it back to the centre and clears dragging. animationPosition and
 * enabled decide what onDraw paints.
 */
package de.dalrinia.android.commonui.layouts;

import androidx.core.math.MathUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

public class ZoomRockerLayout extends FrameLayout implements View.OnTouchListener {

	public interface OnZoomRockerStartListener {

	}

	public interface OnZoomRockerMoveListener {

	}

	public interface OnZoomRockerFinishListener {

	}

	public View rockerView;
	public boolean vertical;
	public int touchThreshold;
	public float touchStart;
	public boolean enabled;
	public float animationPosition;

	public OnZoomRockerStartListener startListener;
	public OnZoomRockerMoveListener moveListener;
	public OnZoomRockerFinishListener finishListener;

	public boolean dragging;

	public ZoomRockerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View getRockerView() {
		return rockerView;
	}

	@Keep
	private void setAnimationPosition(float animationPosition) {
		this.animationPosition = animationPosition;
		postInvalidateOnAnimation();
	}

	public OnZoomRockerFinishListener getOnZoomRockerFinishListener() {
		return finishListener;
	}

	public OnZoomRockerMoveListener getOnZoomRockerMoveListener() {
		return moveListener;
	}

	public OnZoomRockerStartListener getOnZoomRockerStartListener() {
		return startListener;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (enabled) {
			int center;
			// Maps position to opacity: 0 gives 255, 0.5 gives 127, and 1 gives 0.
			int alpha = (int) (255 * (1.f - animationPosition));

			if (alpha > 0) {
				if (vertical) {
					center = getWidth() / 2;
					throw null;
				}
				getRockerView().getRight();
				center = getHeight() / 2;
				throw null;
			} else if (animationPosition > 0.f) {
				int offset = (vertical ? getRockerView().getHeight() : getRockerView().getWidth()) / 2;
				int size = (vertical ? getHeight() : getWidth()) / 2;
				throw null;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchStart = vertical ? ev.getY() : ev.getX();
				// The drag threshold is a quarter of the rocker's length along the axis, for
				// example 50 px for a rocker 200 px wide.
				touchThreshold = vertical ? getRockerView().getHeight() / 4 : getRockerView().getWidth() / 4;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					return true;
				} else {
					// The distance is truncated to an int and must strictly exceed the threshold,
					// so a move of 50.9 against a threshold of 50 does not start a drag. Disabled
					// rockers never start one.
					if (!((int) Math.abs(touchStart - (vertical ? ev.getY() : ev.getX())) > touchThreshold) || !enabled) {
						return false;
					} else {
						dragging = true;

						throw null;
					}
				}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Resetting on both up and cancel makes every new gesture begin undragged.
				dragging = false;
				break;
		}

		return false;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A square layout counts as horizontal.
		vertical = h > w;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					if (vertical) {
						// The limit keeps the rocker's edge inside the layout: a height of 1000
						// and a rocker of 200 give 500 - 100 = 400, so translation is clamped to
						// [-400, 400]. Both halves use integer division before the result becomes
						// a float.
						final float threshold = getHeight() / 2 - getRockerView().getHeight() / 2;

						getRockerView().setTranslationY(MathUtils.clamp(event.getY() - getHeight() / 2, -threshold, threshold));
					} else {
						final float threshold = getWidth() / 2 - getRockerView().getWidth() / 2;

						getRockerView().setTranslationX(MathUtils.clamp(event.getX() - getWidth() / 2, -threshold, threshold));
					}
				}
				break;

			case MotionEvent.ACTION_UP:

				if (vertical) {
					getRockerView().animate().translationY(0.f).setInterpolator(null);
				} else {
					getRockerView().animate().translationX(0.f).setInterpolator(null);
				}
				dragging = false;

				throw null;
		}

		return false;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);

		// Only the first child becomes the rocker; children added later never replace it.
		if (rockerView == null) {
			rockerView = child;
		}
	}

	public void setOnZoomRockerFinishListener(OnZoomRockerFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public void setOnZoomRockerMoveListener(OnZoomRockerMoveListener moveListener) {
		this.moveListener = moveListener;
	}

	public void setOnZoomRockerStartListener(OnZoomRockerStartListener startListener) {
		this.startListener = startListener;
	}

	/**
	 * This also decides whether drags can start. postInvalidate can be called off the UI thread.
	 */
	public void setRockerEnabled(boolean enabled) {
		this.enabled = enabled;
		postInvalidate();
	}

}
