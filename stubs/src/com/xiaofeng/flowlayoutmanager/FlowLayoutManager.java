/*
 * Stand-in for FlowLayoutManager (com.xiaofeng.android:flowlayoutmanager; not served here): items are
 * placed side by side in rows that wrap when the next item does not fit the width (or when a row holds
 * the per-line limit, if one is set), rows packed to the left or right (setAlignment). Auto-measured,
 * so a wrap_content RecyclerView takes the height of its rows; taller content scrolls vertically.
 * Every item is laid out (these lists are short: chips). Called: FlowLayoutManager(),
 * removeItemPerLineLimit(), setAlignment, setMeasurementCacheEnabled (kept; nothing is cached here)
 * (CEOBoardChipsView, SelectPeopleChipsView).
 */
package com.xiaofeng.flowlayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private static final int NO_LIMIT = 0;

    private Alignment alignment = Alignment.LEFT;
    private int itemsPerLineLimit = NO_LIMIT;
    private boolean measurementCacheEnabled = true;
    private int scrollOffset;
    private int contentHeight;

    public FlowLayoutManager() {
        setAutoMeasureEnabled(true);
    }

    /** Rows hold as many items as fit. */
    public FlowLayoutManager removeItemPerLineLimit() {
        itemsPerLineLimit = NO_LIMIT;
        return this;
    }

    public FlowLayoutManager setAlignment(Alignment alignment) {
        this.alignment = alignment;
        requestLayout();
        return this;
    }

    public void setMeasurementCacheEnabled(boolean enabled) {
        measurementCacheEnabled = enabled;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            contentHeight = 0;
            scrollOffset = 0;
            return;
        }
        boolean unbounded = getWidthMode() == View.MeasureSpec.UNSPECIFIED;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int y = getPaddingTop();
        int rowStart = 0;
        int x = left;
        int rowHeight = 0;
        View[] row = new View[count];
        for (int position = 0; position < count; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            int inRow = position - rowStart;
            boolean full = itemsPerLineLimit != NO_LIMIT && inRow >= itemsPerLineLimit;
            if (inRow > 0 && (full || (!unbounded && x + w > right))) {
                placeRow(row, rowStart, position, y, x - left, right - left);
                y += rowHeight;
                rowStart = position;
                x = left;
                rowHeight = 0;
            }
            row[position] = view;
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        placeRow(row, rowStart, count, y, x - left, right - left);
        y += rowHeight;
        contentHeight = y + getPaddingBottom() - getPaddingTop();
        int maxScroll = Math.max(0, contentHeight - getHeight());
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        offsetChildrenVertical(-scrollOffset);
    }

    /** Lays out views [from, to) as one row whose items are usedWidth wide together. */
    private void placeRow(View[] row, int from, int to, int top, int usedWidth, int width) {
        int x = getPaddingLeft() + (alignment == Alignment.RIGHT ? Math.max(0, width - usedWidth) : 0);
        for (int i = from; i < to; i++) {
            View view = row[i];
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int l = x + lp.leftMargin;
            int t = top + lp.topMargin;
            layoutDecorated(view, l, t, l + getDecoratedMeasuredWidth(view), t + getDecoratedMeasuredHeight(view));
            x = l + getDecoratedMeasuredWidth(view) + lp.rightMargin;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxScroll = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(maxScroll, scrollOffset + dy));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }
}
