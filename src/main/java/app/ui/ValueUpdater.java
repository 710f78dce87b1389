package app.ui;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ValueUpdater implements ValueAnimator.AnimatorUpdateListener {
	public final int mode;
	public final Object target;

	/**
	 * Mode 0 treats target as a CircleRippleView and reads its colorAnimator. Any other mode sets
	 * the ImageView's top margin, which needs FrameLayout layout params.
	 */
	public ValueUpdater(ImageView imageView, int i) {
		mode = i;
		target = imageView;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		switch (this.mode) {
			case 0: {
				CircleRippleView ripple = (CircleRippleView)target;
				ripple.setColor((Integer) ripple.colorAnimator.getAnimatedValue());
				break;
			}
			default: {
				ImageView ImageView = (ImageView)target;
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ImageView.getLayoutParams();
				layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
				ImageView.setLayoutParams(layoutParams);
				break;
			}
		}
	}
}
