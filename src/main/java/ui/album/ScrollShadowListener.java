package ui.album;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollShadowListener extends RecyclerView.OnScrollListener {

    public final View topShadow;

    public final View bottomShadow;

    public ScrollShadowListener(View view, View view2) {
        this.topShadow = view;
        this.bottomShadow = view2;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // 0 is VISIBLE and 4 is INVISIBLE. A shadow shows only while more content lies in that
        // direction (-1 up, 1 down).
        this.topShadow.setVisibility(recyclerView.canScrollVertically(-1) ? 0 : 4);
        this.bottomShadow.setVisibility(recyclerView.canScrollVertically(1) ? 0 : 4);
    }
}
