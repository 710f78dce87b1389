/*
 * ImageSwitcher used as a button. A factory builds its two child ImageViews, images slide in and
 * out with paired animations, and a highlighted state tints the shown image with the accent
 * colour. In a running app, construction sets up the factory, the default bottom slide and the
 * background; in the layout editor none of this runs. setAnimation maps TextSlider.SlideDirection
 * values to animation resources.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.evbeto.android.corecamera.R;

public class StateImageSwitcherButton extends ImageSwitcher {

    private boolean mHighlighted;
    private int mFilterColor;

    public StateImageSwitcherButton(Context context) {
        super(context);
        initialize(null);
    }

    public StateImageSwitcherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    protected void initialize(AttributeSet attrs) {
        if (!isInEditMode()) {
            mFilterColor = getResources().getColor(R.color.preference_accent);
            // setFactory makes ViewSwitcher create both children immediately, which is why
            // getCurrentView and getNextView can be cast right after this call.
            setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(new FrameLayout.
                            LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    return imageView;
                }
            });

            ((ImageView) getCurrentView()).setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((ImageView) getNextView()).setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Clears any tint. This must come after setFactory, because setHighlighted casts
            // getCurrentView().
            setHighlighted(false);
            setAnimation(TextSlider.SlideDirection.BOTTOM);

            // Only an inflated view reads attributes; the one-argument constructor keeps the
            // default background.
            if (attrs != null) {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StateImageSwitcherButton);
                // Retrieve the state background
                Drawable stateDrawable = a.getDrawable(R.styleable.StateImageSwitcherButton_stateDrawable);
                // Without a stateDrawable attribute, the ripple background is used.
                if (stateDrawable != null) {
                    setBackgroundDrawable(stateDrawable);
                } else {
                    setBackgroundResource(R.drawable.ripple_button_background);
                }
                // recycle returns the TypedArray to the framework's pool, so it must come after
                // the last read from it.
                a.recycle();
            }
        }
    }

    /**
     * Maps a direction to a slide-in and slide-out resource pair. Any other value, including null,
     * gets two TranslateAnimations built without attributes.
     */
    public void setAnimation(TextSlider.SlideDirection direction) {
        if (direction == TextSlider.SlideDirection.RIGHT) {
            setAnimation(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if (direction == TextSlider.SlideDirection.LEFT) {
            setAnimation(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (direction == TextSlider.SlideDirection.TOP) {
            setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
        } else if (direction == TextSlider.SlideDirection.BOTTOM) {
            setAnimation(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        } else {
            setAnimation(new TranslateAnimation(getContext(), null),
                    new TranslateAnimation(getContext(), null));
        }
    }

    public void setAnimation(Animation in, Animation out) {
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Both animations are loaded from resource ids on every call, so each call creates fresh
     * Animation objects.
     */
    public void setAnimation(int in, int out) {
        setAnimation(AnimationUtils.loadAnimation(getContext(), in), AnimationUtils.loadAnimation(getContext(), out));
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }

    /**
     * Only the child that is current at call time is tinted or cleared; the other child keeps
     * whatever filter it had. After the switcher moves to its next view, the state has to be
     * applied again to show there. Returns this for chaining.
     */
    public StateImageSwitcherButton setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
        if (isHighlighted()) {
            ((ImageView) getCurrentView()).setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) getCurrentView()).setColorFilter(null);
        }
        return this;
    }


}
