/*
 * Scroll listener that shows or hides top and bottom shadow views according to whether the list
 * can still scroll further up or down.
 */
package ui.album;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollShadowListener extends RecyclerView.OnScrollListener {

    public final View topShadow;

    public final View bottomShadow;

    public ScrollShadowListener(View topShadow, View bottomShadow) {
        this.topShadow = topShadow;
        this.bottomShadow = bottomShadow;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A shadow shows only while more content lies in that direction (-1 up, 1 down).
        this.topShadow.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps each shadow's layout space, so hiding it does not shift
        // neighbouring views.
        this.bottomShadow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
