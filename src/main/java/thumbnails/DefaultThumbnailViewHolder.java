/*
 * Thumbnail holder that loads images through the shared base loader and, keeping
 * getIndicatorResource's -1, gets no type badge overlay.
 */
package thumbnails;

import android.view.View;
import android.widget.ImageView;

import ui.album.BaseMediaType;

/**
 * Manages the default thumbnail
 */
public class DefaultThumbnailViewHolder extends ThumbnailViewHolder {
    public DefaultThumbnailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindImage(final ImageView view, final BaseMediaType item) {
        super.bindImage(view, item);
    }
}
