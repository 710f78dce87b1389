/*
 * Runs a circular reveal on a view once, at the view's first layout change, centred on a given
 * point.
 */
package app.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;

public class CircularRevealListener implements View.OnLayoutChangeListener {
    public final int cx;
    public final int cy;

    public CircularRevealListener(SettingsFragment fragment, int cx, int cy) {
        this.cx = cx;
        this.cy = cy;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener removes itself before anything else, so later layout changes do not start
        // the reveal again.
        view.removeOnLayoutChangeListener(this);

        // A negative coordinate turns the reveal off, such as the -1 SettingsFragment passes when
        // an argument is missing.
        if (this.cx >= 0 && this.cy >= 0) {
            // The end radius is the diagonal from the origin to right and bottom, so right 1080
            // and bottom 1920 give about 2202 px.
            int radius = (int) Math.hypot(right, bottom);

            Animator reveal = ViewAnimationUtils.createCircularReveal(view, this.cx, this.cy, 0.0f, radius);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            reveal.setInterpolator(new DecelerateInterpolator(2.0f));
            reveal.setDuration(600);
            reveal.start();
        }
    }
}
