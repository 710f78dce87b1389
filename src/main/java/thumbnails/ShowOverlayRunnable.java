/*
 * Shows the holder's selection indicator stretched over the whole view.
 */
package thumbnails;

import android.view.View;

public class ShowOverlayRunnable implements Runnable {
    public final ThumbnailViewHolder holder;
    public final View view;

    public ShowOverlayRunnable(ThumbnailViewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        // Removing before adding means the overlay holds the indicator once, with fresh bounds,
        // however often this runs.
        view.getOverlay().remove(holder.indicator);
        holder.indicator.setBounds(0, 0, view.getWidth(), view.getHeight());
        view.getOverlay().add(holder.indicator);
    }
}
