/*
 * Base RecyclerView holder for album thumbnails. The constructor asks getIndicatorResource for a
 * type badge and, if one is given, posts it onto the image's overlay. bindImage loads the item's
 * content URI with an animated transition and flags failed loads on the item. setSelectedState
 * scales the image and shows or removes a separate selection indicator through posted runnables.
 */
package thumbnails;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbeto.android.cinema.pro.R;

import datasource.DataOrigin;

import errors.LoadException;

import loader.GenericTransition;
import loader.ImageLoader;
import loader.LoadRequest;
import loader.TransitionOptions;

import request.LoadListener;

import target.LoadTarget;

import transition.PropertyAnimationFactory;
import transition.PropertyTransition;

import ui.album.BaseMediaType;

import utils.LocaleUtils;

public abstract class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public boolean selected;
    /**
     * Anonymous empty Animator handed to the transition factory in bindImage.
     */
    public PropertyTransition.Animator listener;
    public BaseMediaType item;
    /**
     * Selection indicator, loaded lazily by setSelectedState and read by the show and remove
     * runnables; separate from the type badge.
     */
    public Drawable indicator;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
        selected = false;
        listener = new PropertyTransition.Animator() {};

        // Called from the constructor, so overrides must return a value without using subclass
        // fields, which aren't set yet; -1 means no badge.
        int res = getIndicatorResource();
        if (res != -1) {

            ImageView view = itemView.findViewById(R.id.image);
            Drawable indicator = ContextCompat.getDrawable(itemView.getContext(), res);

            // Posted so the badge is sized from the view's width when the runnable runs, not
            // during construction.
            view.post(new OverlayDrawableRunnable(this, view, indicator));
        }
    }

    public void bindImage(final ImageView view, final BaseMediaType item) {
        LoadRequest builder = ImageLoader.with(view.getContext()).load(item.contentUri);
        builder.listener = new LoadListener<Drawable>() {
            @Override
            public boolean onLoadFailed(LoadException e, Object model, LoadTarget<Drawable> target, boolean isFirstResource) {
                item.loadFailed = true;
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, LoadTarget<Drawable> target, DataOrigin dataSource, boolean isFirstResource) {
                return false;
            }
        };
        TransitionOptions transitionOptions = new GenericTransition<>();
        transitionOptions.transitionFactory = new PropertyAnimationFactory<Drawable>(listener);
        builder.transition(transitionOptions);
        builder.apply(item.getLoadOptions(view.getContext()));
        builder.into(view);
    }

    public void setSelectedState(boolean selected) {
        boolean needsUpdate = this.selected != selected;
        this.selected = selected;

        // Example: calling with true when already selected returns here, so the animation and
        // overlay aren't repeated.
        if (!needsUpdate) return;



        final View view = itemView.findViewById(R.id.image);

        // Selected items shrink to 80 percent.
        float scale = this.selected ? 0.8f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).start();

        // Loaded once per holder and wrapped by LocaleUtils; stays null if the resource can't be
        // loaded.
        if (indicator == null) {
            Context c = view.getContext();
            indicator = AppCompatResources.getDrawable(c, R.drawable.album_item_selected_indicator);
            if (indicator != null) {
                indicator = LocaleUtils.wrapDrawable(c, indicator);
            }
        }

        if (this.selected) {
            view.post(new ShowOverlayRunnable(this, view));
        } else {
            view.post(new RemoveOverlayRunnable(this, view));
        }
    }


    public int getIndicatorResource() {
        return -1;
    }
}
