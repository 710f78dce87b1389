/*
 * Subclasses implement populate() by calling inflate with a layout, an initializer that binds its
 * views, a window animation style and a placement; show() just calls populate(). inflate sizes a
 * DismissablePopup to the layout's measured size and links the popup back through popup.owner. It
 * then chooses either the circular reveal or the window animation, shows the popup over anchor and
 * sets open. context, settings and anchor must be set before show().
 */
package ui.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.Util;
import com.evbeto.android.corecamera.utils.RevealInfo;

import app.ui.DismissablePopup;
import menu.SettingsMenu;

/**
 * A settings panel: a layout shown in a popup window, opened from its anchor button with a
 * circular reveal and closed with the reverse one. listener hears of the changes made in the
 * panel, popupListener of the panel opening (onPopupShown) and closing (onPopupDismissed).
 */
public abstract class BaseSettingsPanel implements DismissablePopup.PopupOwner {

    public interface ContentInitializer {
        void initialize(View v);
    }

    public interface PopupListener {
        void onPopupDismissed(BaseSettingsPanel panel);

        void onPopupShown(BaseSettingsPanel panel);
    }

    public Context context;
    public CameraSettings settings;
    public SettingsMenu listener;
    public PopupListener popupListener;
    public View anchor;
    /**
     * With animate off there is no opening animation at all: no reveal, and window animation style
     * 0.
     */
    public boolean animate;
    public View contentView;
    public DismissablePopup popup;
    /**
     * True while the panel is open. DismissablePopup clears it and plays the closing reveal
     * before the window closes.
     */
    public boolean open;
    /**
     * Kept from inflate because animateReveal and getRevealInfo choose by it, for the closing
     * reveal as well as the opening one.
     */
    public int animationStyle;

    public BaseSettingsPanel(Context context, CameraSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public abstract void populate();

    public void show() {
        populate();
    }

    /**
     * Inflates the layout, lets initializer bind it and shows it at its natural size in a
     * focusable popup over the anchor's window.
     */
    protected void inflate(int layoutResource, ContentInitializer initializer, int animationStyle,
                           int gravity, int x, int y) {
        // Stored before animateReveal runs, because animateReveal reads it to decide whether a
        // reveal applies.
        this.animationStyle = animationStyle;
        contentView = LayoutInflater.from(context).inflate(layoutResource, null);
        initializer.initialize(contentView);
        // Both specs are UNSPECIFIED, so the layout takes its natural size with no limit, and the
        // popup then uses exactly that width and height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The last argument makes the popup focusable, so it takes key events such as back.
        popup = new DismissablePopup(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), true);
        popup.owner = this;
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window animation style is set only when no reveal plays.
        if (!animateReveal(contentView, true, null)) {
            popup.setAnimationStyle(animate ? animationStyle : 0);
        }
        popup.showAtLocation(anchor, gravity, x, y);
        // Set after showAtLocation, so onPopupShown sees a panel that is already on screen and
        // marked open.
        open = true;
        if (popupListener != null)
            popupListener.onPopupShown(this);
        // Runs after the first layout, when the buttons have their positions
        contentView.post(new Runnable() {
            @Override
            public void run() {
                runPendingScroll();
            }
        });
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * Called once the panel is laid out.
     */
    public void runPendingScroll() {
    }

    /**
     * Starts the opening (reveal true) or closing circular reveal of the GrowUp and GrowRight
     * panels, centred on the anchor, and runs onEnd when it ends. Returns false, and runs
     * nothing, for other panels or when animate is off.
     */
    public boolean animateReveal(final View content, final boolean reveal, final Runnable onEnd) {
        // The same test decides opening and closing, so a panel opened without a reveal also
        // closes without one, as long as animate does not change in between.
        if (!animate || (animationStyle != R.style.Animations_GrowUp && animationStyle != R.style.Animations_GrowRight))
            return false;
        if (reveal) {
            // The centre is measured on screen, so the reveal waits for the window and a frame
            content.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    content.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            startReveal(content, true, onEnd);
                        }
                    });
                }

                @Override
                public void onWindowDetached() {
                }
            });
        } else {
            // Closing starts at once, since the panel is already on screen, and onEnd runs when
            // the circle has shrunk to nothing.
            startReveal(content, false, onEnd);
        }
        // True tells inflate not to set a window animation.
        return true;
    }

    private void startReveal(View content, boolean reveal, final Runnable onEnd) {
        RevealInfo info = getRevealInfo(content, reveal);
        Animator animator = ViewAnimationUtils.createCircularReveal(content, info.cx, info.cy, info.startRadius, info.endRadius);
        // The opening reveal from inflate passes no onEnd, so nothing is told when it finishes.
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        animator.start();
    }

    /**
     * The centre is the anchor's centre in the panel's coordinates, and the radius reaches the
     * farthest corner of the panel. Without an anchor, GrowUp grows from the bottom middle and
     * GrowRight from the middle of the left edge.
     */
    private RevealInfo getRevealInfo(View content, boolean reveal) {
        // The reveal is bounded by the popup's size, which inflate took from the measured layout.
        int width = popup.getWidth();
        int height = popup.getHeight();
        int cx, cy;
        float radius;
        if (anchor != null) {
            int[] panelOnScreen = new int[2];
            int[] anchorOnScreen = new int[2];
            content.getLocationOnScreen(panelOnScreen);
            anchor.getLocationOnScreen(anchorOnScreen);
            // Subtracting the two screen positions gives the anchor's centre relative to the
            // panel. For example, an anchor at x 500 that is 80 wide, over a panel at x 300, gives
            // cx = 500 + 40 - 300 = 240.
            cx = anchorOnScreen[0] + anchor.getWidth() / 2 - panelOnScreen[0];
            cy = anchorOnScreen[1] + anchor.getHeight() / 2 - panelOnScreen[1];
            radius = Math.max(Math.max(Util.getDist(cx, cy, 0, 0), Util.getDist(cx, cy, width, 0)),
                    Math.max(Util.getDist(cx, cy, 0, height), Util.getDist(cx, cy, width, height)));
        } else if (animationStyle == R.style.Animations_GrowUp) {
            cx = width / 2;
            cy = height;
            // For a 600x400 panel: centre (300, 400), radius hypot(600, 400), about 721.
            radius = (float) Math.hypot(width, height);
        } else {
            cx = 0;
            cy = height / 2;
            // For a 600x400 panel: centre (0, 200), radius 600.
            radius = width;
        }
        RevealInfo info = new RevealInfo();
        info.cx = cx;
        info.cy = cy;
        // Opening grows from 0 to radius and closing shrinks from radius to 0, around the same
        // centre.
        info.startRadius = reveal ? 0 : radius;
        info.endRadius = reveal ? radius : 0;
        return info;
    }
}
