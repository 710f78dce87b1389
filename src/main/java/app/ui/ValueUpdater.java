/*
 * Applies each frame of a ValueAnimator to an ImageView. Mode 0 treats the target as a
 * CircleRippleView and sets its colour. Any other mode writes the animated integer into the view's
 * FrameLayout top margin and reapplies the params.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ValueUpdater implements ValueAnimator.AnimatorUpdateListener {
	public final int mode;
	public final Object target;

	public ValueUpdater(ImageView imageView, int mode) {
		this.mode = mode;
		target = imageView;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		switch (this.mode) {
			case 0: {
				CircleRippleView ripple = (CircleRippleView)target;
				// Reads the ripple's own colorAnimator rather than the animator passed in.
				ripple.setColor((Integer) ripple.colorAnimator.getAnimatedValue());
				break;
			}
			default: {
				ImageView imageView = (ImageView)target;
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
				layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
				imageView.setLayoutParams(layoutParams);
				break;
			}
		}
	}
}
