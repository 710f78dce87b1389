/*
 * Static helpers for view animation: loading animation resources with an optional start offset,
 * tweening a background colour, and moving, fading and hiding views. The colour and movement
 * helpers use the NineOldAndroids Animator backport. setInvisible checks the platform version
 * itself.
 */
package com.evbeto.android.corecamera.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evbeto.android.corecamera.Util;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class Animations {

	public static Animation getAnimation(Context context, int animation, int startOffset) {
		Animation a = AnimationUtils.loadAnimation(context, animation);
		// Zero keeps whatever offset the resource declares. Any other value, in milliseconds,
		// overrides it.
		if(startOffset != 0) {
			a.setStartOffset(startOffset);
		}
		return a;
	}

    public static Animation getAnimation(Context context, int animation) {
        return getAnimation(context, animation, 0);
    }
	
	public static void animateColor(final View view, final int fromColor, final int toColor) {
        // ArgbEvaluator blends each ARGB channel separately. For example, halfway from 0xFFFF0000
        // to 0xFF0000FF gives about 0xFF7F007F.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer)animator.getAnimatedValue());
            }

        });
        // The animation runs for 300 ms and sets the background on every frame, using the
        // animator's default interpolator.
        colorAnimation.setDuration(300);
        colorAnimation.start();
	}
	
	public static void animateColor(final View view, final int newColor) {
	}

    /**
     * Resolves both colour resource ids to ARGB ints before handing them to animateColor.
     */
    public static void animateColorResource(final View view, final int fromColorResource, final int toColorResource) {
        animateColor(view, view.getResources().getColor(fromColorResource), view.getResources().getColor(toColorResource));
    }

    public static void animateColorResource(final View view, final int toColorResource) {
        animateColor(view, view.getResources().getColor(toColorResource));
    }

    public static void moveView(final View view, int toX, int toY) {
        moveView(view, toX, toY, -1);
    }
    
    /**
     * toX and toY are absolute x/y positions in the parent, not offsets. curve is an interpolator
     * resource id, or -1 to keep the default. ViewPropertyAnimator starts on its own, so there is
     * no start() call.
     */
    public static void moveView(final View view, int toX, int toY, int curve) {
		ViewPropertyAnimator animator = ViewPropertyAnimator.animate(view)
			.x(toX)
			.y(toY)
			.setListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Once the move finishes, the parent is invalidated so it redraws; a view with
					// no parent is skipped.
					if(view.getParent() != null && view instanceof View) {
						((View)view.getParent()).invalidate();
					}
				}
				
			});

		if(curve != -1) {
			animator.setInterpolator(AnimationUtils.loadInterpolator(view.getContext(), curve));
		}
		
    }

	
	public static void fadeIn(final View view) {
		// Animates alpha from its current value to fully opaque, using the default duration.
		ViewPropertyAnimator.animate(view).alpha(1f);
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setInvisible(final View view) {
		// View.setAlpha exists only from API 11; when Util.isHoneycomb() is false, the view is
		// left as it is.
		if(Util.isHoneycomb()) {
			view.setAlpha(0);
		}
	}
	

}
