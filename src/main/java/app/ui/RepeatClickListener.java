/*
 * Repeats a click while a view is held. A down event schedules the first click after 400 ms, and
 * each run then reposts itself every 200 ms. Up or cancel removes the pending run. Every event
 * returns false, so the view still gets its usual touch handling.
 */
package app.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatClickListener implements View.OnTouchListener {
	public final View.OnClickListener clickListener;
	public int initialDelay;
	public final int repeatInterval;
	public Handler handler;
	public Runnable repeatRunnable;
	public View touchedView;

	public RepeatClickListener(View.OnClickListener clickListener) {
		// Bound to the constructing thread's looper, so that thread must have one.
		handler = new Handler();
		repeatRunnable = new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(this, RepeatClickListener.this.repeatInterval);
				RepeatClickListener.this.clickListener.onClick(RepeatClickListener.this.touchedView);
			}
		};
		if (clickListener == null) {
			throw new IllegalArgumentException("null runnable");
		} else {
			this.initialDelay = 400;
			this.repeatInterval = 200;
			this.clickListener = clickListener;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clears any run left from an earlier press, so only one repeating chain exists.
				handler.removeCallbacks(repeatRunnable);
				handler.postDelayed(repeatRunnable, initialDelay);
				touchedView = view;
				return false;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeatRunnable);
				touchedView = null;
				return false;
		}
		return false;
	}
}
