/*
 * Thumbnail holder that loads through the base loader unchanged and returns the video_indicator
 * drawable, which the base constructor draws as a corner badge.
 */
package thumbnails;

import android.view.View;
import android.widget.ImageView;

import com.evbeto.android.cinema.pro.R;

import ui.album.BaseMediaType;

/**
 * Manages the Video thumbnail
 */
public class VideoThumbnailViewHolder extends ThumbnailViewHolder {
    public VideoThumbnailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindImage(final ImageView view, final BaseMediaType item) {
        super.bindImage(view, item);
    }

    @Override
    public int getIndicatorResource() {
        return R.drawable.video_indicator;
    }
}
