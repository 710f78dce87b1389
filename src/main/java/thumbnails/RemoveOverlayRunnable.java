/*
 * Removes the holder's selection indicator from a view's overlay, reading holder.indicator when
 * run rather than when posted.
 */
package thumbnails;

import android.view.View;

public class RemoveOverlayRunnable implements Runnable {
    public final ThumbnailViewHolder holder;
    public final View view;

    public RemoveOverlayRunnable(ThumbnailViewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        view.getOverlay().remove(holder.indicator);
    }
}
