package ru.wellalix.ceoboard.ui.monitor.page;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the monitor tiles of a grid: every column gets the same gap, the outer edges
 * included. A title row at the top of the page keeps its own top margin, so the first row gets a
 * top gap only when it is a tile.
 */
public class MonitorReportsSpaceItemDecorator extends RecyclerView.ItemDecoration {

    private final int space;
    private boolean firstValueTitle;

    public MonitorReportsSpaceItemDecorator(int space) {
        this.space = space;
    }

    public void setFirstValueTitle(boolean firstValueTitle) {
        this.firstValueTitle = firstValueTitle;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = layoutManager.getSpanCount();
            spanIndex = lp.getSpanIndex();
            spanSize = lp.getSpanSize();
        }

        // Left and right parts add up to `space` between neighbouring columns.
        outRect.left = space - spanIndex * space / spanCount;
        outRect.right = (spanIndex + spanSize) * space / spanCount;
        outRect.bottom = space;
        // Only the first row gets a top gap, and none when that row is a title.
        outRect.top = (!firstValueTitle && position < spanCount) ? space : 0;
    }
}
