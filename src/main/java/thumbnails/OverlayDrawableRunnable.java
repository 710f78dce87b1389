/*
 * Places a badge drawable in the bottom-right corner of an image view's overlay, sized from the
 * view's width.
 */
package thumbnails;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class OverlayDrawableRunnable implements Runnable {
    public final Drawable drawable;
    public final ImageView view;

    public OverlayDrawableRunnable(ThumbnailViewHolder holder, ImageView view, Drawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // Example: width 200 and height 200 give margin 10 and size 60, so bounds run from 130,140
        // to 190,200.
        int margin = (int) (0.05f * view.getWidth());
        int indicatorSize = (int) (0.3f * view.getWidth());
        drawable.setBounds(view.getWidth() - indicatorSize - margin, view.getHeight() - indicatorSize, view.getWidth() - margin, view.getHeight());
        view.getOverlay().add(drawable);
    }
}
