/*
 * Loads a thumbnail as a GifDrawable and starts its animation, with a GIF badge drawn by the base
 * constructor. bindImage builds the request field by field: GIF decode options, the item's content
 * URI, a listener that starts playback once the drawable is ready, and finally an error
 * placeholder plus the item's signature before loading into the view.
 */
package thumbnails;

import android.view.View;
import android.widget.ImageView;

import com.evbeto.android.cinema.pro.R;

import java.util.Objects;

import datasource.DataOrigin;

import drawableoptions.DefaultTransitionOptions;

import errors.LoadException;

import gif.GifDrawable;

import loader.ImageLoader;
import loader.LoadManager;
import loader.LoadRequest;

import request.LoadListener;
import request.LoadOptions;

import settings.Settings;

import target.LoadTarget;

import ui.album.BaseMediaType;

/**
 * Manages the GIF thumbnail
 */
public class GifThumbnailViewHolder extends ThumbnailViewHolder {
    public GifThumbnailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindImage(final ImageView view, final BaseMediaType item) {
        LoadOptions options = new LoadOptions()
                .error(R.drawable.error_placeholder)
                .signature(item.getSignature());
        LoadRequest builder = ImageLoader.with(view.getContext()).asType(GifDrawable.class);
        builder.transitionOptions = new DefaultTransitionOptions();
        builder.apply(LoadManager.GIF_DECODE_OPTIONS);
        builder.model = item.contentUri;
        // The model is assigned directly, so isModelSet is raised by hand alongside it.
        builder.isModelSet = true;
        builder.listener = new LoadListener<GifDrawable>() {
            @Override
            public boolean onResourceReady(GifDrawable resource, Object model,
                                           LoadTarget<GifDrawable> target, DataOrigin dataSource,
                                           boolean isFirstResource) {
                // The first ready callback for an item marks gifLoaded on the holder's current
                // item; later callbacks for an already loaded item clear the view's color filter
                // instead.
                if (!item.gifLoaded) {
                    GifThumbnailViewHolder.this.item.gifLoaded = true;
                    Objects.requireNonNull(Settings.getInstance(itemView.findViewById(R.id.image).getContext()));
                } else {
                    view.clearColorFilter();
                }

                // Playback starts on every ready callback, first or not.
                resource.start();

                return false;
            }

            @Override
            public boolean onLoadFailed(LoadException e, Object model, LoadTarget<GifDrawable> target, boolean isFirstResource) {
                return false;
            }
        };
        builder.apply(options);
        builder.into(view);
    }

    @Override
    public int getIndicatorResource() {
        return R.drawable.gif_indicator;
    }
}
