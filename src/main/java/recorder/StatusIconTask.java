/*
 * Sets the image resource before making the view visible, so a hidden view appears already showing
 * the new icon.
 */
package recorder;

import android.view.View;
import android.widget.ImageView;

/**
 * Shows an icon in a status view, on the view's thread.
 */
public class StatusIconTask implements Runnable {

    public final ImageView view;
    public final int iconResId;

    public StatusIconTask(ImageView view, int iconResId) {
        this.view = view;
        this.iconResId = iconResId;
    }

    @Override
    public void run() {
        view.setImageResource(iconResId);
        view.setVisibility(View.VISIBLE);
    }
}
