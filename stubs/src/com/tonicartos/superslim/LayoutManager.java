/*
 * Stand-in for SuperSLIM's LayoutManager (com.tonicartos:superslim; not served here): a vertical list in
 * sections, each section starting with its header item. Called: LayoutManager(Context)
 * (PeopleListFragment, PeopleSelectFragment) and the LayoutParams the adapter sets (PeopleListAdapter,
 * through GridSLM.LayoutParams).
 * An item belongs to the section of LayoutParams.getFirstPosition(); the item AT that position is the
 * section's header (or any item with isHeader set). Every section is laid out linearly (LinearSLM; a
 * GridSLM section is laid out the same way). Header display flags as in the library:
 *  - HEADER_INLINE: the header is a full row of its own; otherwise it takes no row and sits beside the
 *    section's items at the start (HEADER_ALIGN_START) or end (HEADER_ALIGN_END), the items being indented
 *    by the header's width (headerStart/EndMarginIsAuto) or by headerStart/EndMargin; HEADER_OVERLAY draws
 *    it over the items without indenting them;
 *  - HEADER_STICKY: the header stays at the top while its section is on screen and is pushed up by the
 *    next section.
 * The default display is HEADER_INLINE (the library's is inline and sticky), so an item that only starts
 * a headerless section is laid out as a plain row.
 * Views outside the screen are recycled; scrollToPosition and smoothScrollToPosition are supported.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    static final int SECTION_MANAGER_LINEAR = 0x01;

    private static final String STATE_POSITION = "superslim.anchor_position";
    private static final String STATE_OFFSET = "superslim.anchor_offset";

    /** First row drawn (at least partly) and where its top is, relative to the top padding (<= 0). */
    private int anchorPosition;
    private int anchorOffset;
    private int pendingPosition = RecyclerView.NO_POSITION;
    /** Row heights (0 for a header beside its section) and section indents, valid until the next layout. */
    private final SparseIntArray rowHeights = new SparseIntArray();
    private final SparseArray<int[]> sectionIndents = new SparseArray<>();
    private int lastBottomGap;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridSLM.LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            anchorPosition = 0;
            anchorOffset = 0;
            return;
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            anchorPosition = pendingPosition;
            anchorOffset = 0;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        if (anchorPosition >= count) {
            anchorPosition = count - 1;
            anchorOffset = 0;
        }
        if (anchorPosition < 0) {
            anchorPosition = 0;
        }
        rowHeights.clear();
        sectionIndents.clear();
        scrollBy(0, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int consumed = scrollBy(dy, recycler, state);
        // Views left in the scrap by this pass are off screen.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        return consumed;
    }

    /** Moves the content up by dy (as far as it can go), lays out the screen and returns the distance moved. */
    private int scrollBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        detachAndScrapAttachedViews(recycler);
        int consumed = dy;
        anchorOffset -= dy;
        int overshoot = moveAnchorUp(recycler, state);
        consumed += overshoot;
        while (anchorPosition < count - 1) {
            int h = rowHeight(anchorPosition, recycler, state);
            if (anchorOffset + h > 0) {
                break;
            }
            anchorOffset += h;
            anchorPosition++;
        }
        fill(recycler, state);
        if (lastBottomGap > 0 && (anchorPosition > 0 || anchorOffset < 0)) {
            // The end of the list is above the bottom: move the content down to close the gap.
            detachAndScrapAttachedViews(recycler);
            anchorOffset += lastBottomGap;
            int shift = lastBottomGap - moveAnchorUp(recycler, state);
            consumed -= shift;
            fill(recycler, state);
        }
        return consumed;
    }

    /** Brings rows above into view while the anchor's top is below the top; returns how far it ran past the first row. */
    private int moveAnchorUp(RecyclerView.Recycler recycler, RecyclerView.State state) {
        while (anchorOffset > 0 && anchorPosition > 0) {
            anchorPosition--;
            anchorOffset -= rowHeight(anchorPosition, recycler, state);
        }
        if (anchorOffset > 0) {
            int overshoot = anchorOffset;
            anchorOffset = 0;
            return overshoot;
        }
        return 0;
    }

    private static boolean isHeader(int position, LayoutParams lp) {
        return lp.isHeader || position == lp.getFirstPosition();
    }

    private int rowHeight(int position, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int cached = rowHeights.get(position, -1);
        if (cached >= 0) {
            return cached;
        }
        View view = recycler.getViewForPosition(position);
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int height;
        if (isHeader(position, lp) && !lp.isHeaderInline()) {
            height = 0;
        } else if (isHeader(position, lp)) {
            measureChildWithMargins(view, 0, 0);
            height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
        } else {
            int[] indent = sectionIndent(lp.getFirstPosition(), recycler);
            measureChildWithMargins(view, indent[0] + indent[1], 0);
            height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
        }
        recycler.recycleView(view);
        rowHeights.put(position, height);
        return height;
    }

    private int[] sectionIndent(int first, RecyclerView.Recycler recycler) {
        int[] indent = sectionIndents.get(first);
        if (indent == null) {
            View header = recycler.getViewForPosition(first);
            indent = measureHeader(header).indent;
            recycler.recycleView(header);
        }
        return indent;
    }

    /** Section state during one fill. */
    private static final class Section {
        int first;
        View header;
        LayoutParams headerParams;
        int headerWidth;
        int headerHeight;
        int[] indent;
        int headerTop = Integer.MIN_VALUE;
        int bottom;
        boolean closed;
    }

    private Section measureHeader(View header) {
        Section s = new Section();
        LayoutParams hlp = (LayoutParams) header.getLayoutParams();
        measureChildWithMargins(header, 0, 0);
        s.header = header;
        s.headerParams = hlp;
        s.first = hlp.getFirstPosition();
        s.headerWidth = getDecoratedMeasuredWidth(header) + hlp.leftMargin + hlp.rightMargin;
        s.headerHeight = getDecoratedMeasuredHeight(header) + hlp.topMargin + hlp.bottomMargin;
        int start = 0;
        int end = 0;
        if (!hlp.isHeaderInline() && !hlp.isHeaderOverlay()) {
            if (hlp.isHeaderStartAligned()) {
                start = hlp.headerStartMarginIsAuto ? s.headerWidth : hlp.headerStartMargin;
            } else if (hlp.isHeaderEndAligned()) {
                end = hlp.headerEndMarginIsAuto ? s.headerWidth : hlp.headerEndMargin;
            }
        }
        s.indent = new int[]{start, end};
        sectionIndents.put(s.first, s.indent);
        return s;
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int limit = getHeight() - getPaddingBottom();
        int y = top + anchorOffset;
        List<Section> sections = new ArrayList<>();
        Section current = null;
        int position = anchorPosition;
        while (position < count && y < limit) {
            View view = recycler.getViewForPosition(position);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            boolean header = isHeader(position, lp);
            int first = header ? position : lp.getFirstPosition();
            if (current == null || current.first != first) {
                if (current != null) {
                    current.closed = true;
                }
                current = measureHeader(header ? view : recycler.getViewForPosition(first));
                current.first = first;
                current.bottom = y;
                sections.add(current);
            }
            if (header) {
                current.headerTop = y;
                int h = current.headerParams.isHeaderInline() ? current.headerHeight : 0;
                rowHeights.put(position, h);
                y += h;
            } else {
                measureChildWithMargins(view, current.indent[0] + current.indent[1], 0);
                int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
                addView(view);
                int l = left + current.indent[0] + lp.leftMargin;
                layoutDecorated(view, l, y + lp.topMargin, l + getDecoratedMeasuredWidth(view),
                        y + lp.topMargin + getDecoratedMeasuredHeight(view));
                rowHeights.put(position, h);
                y += h;
            }
            current.bottom = y;
            position++;
        }
        if (current != null && position >= count) {
            current.closed = true;
        }
        lastBottomGap = position >= count ? Math.max(0, limit - y) : 0;
        // Headers last, so that they are drawn over the items.
        for (Section s : sections) {
            placeHeader(s, recycler, left, getWidth() - getPaddingRight(), top);
        }
    }

    private void placeHeader(Section s, RecyclerView.Recycler recycler, int left, int right, int top) {
        LayoutParams hlp = s.headerParams;
        boolean sticky = hlp.isHeaderSticky();
        int headerTop;
        if (s.headerTop == Integer.MIN_VALUE) {
            if (!sticky) {
                recycler.recycleView(s.header);
                return;
            }
            headerTop = top;
        } else {
            headerTop = sticky ? Math.max(s.headerTop, top) : s.headerTop;
        }
        if (sticky && s.closed) {
            headerTop = Math.min(headerTop, s.bottom - s.headerHeight);
        }
        addView(s.header);
        int w = getDecoratedMeasuredWidth(s.header);
        int l = !hlp.isHeaderInline() && !hlp.isHeaderStartAligned() && hlp.isHeaderEndAligned()
                ? right - w - hlp.rightMargin
                : left + hlp.leftMargin;
        layoutDecorated(s.header, l, headerTop + hlp.topMargin, l + w,
                headerTop + hlp.topMargin + getDecoratedMeasuredHeight(s.header));
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        return new PointF(0, targetPosition < anchorPosition ? -1 : 1);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getChildCount();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return anchorPosition;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return state.getItemCount();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putInt(STATE_POSITION, anchorPosition);
        state.putInt(STATE_OFFSET, anchorOffset);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            anchorPosition = ((Bundle) state).getInt(STATE_POSITION);
            anchorOffset = ((Bundle) state).getInt(STATE_OFFSET);
            requestLayout();
        }
    }

    /** Per-item section params (the base of GridSLM.LayoutParams). */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_ALIGN_START = 0x02;
        public static final int HEADER_ALIGN_END = 0x04;
        public static final int HEADER_OVERLAY = 0x08;
        public static final int HEADER_STICKY = 0x10;

        public boolean isHeader;
        public int headerDisplay = HEADER_INLINE;
        public int headerStartMargin;
        public int headerEndMargin;
        public boolean headerStartMarginIsAuto = true;
        public boolean headerEndMarginIsAuto = true;
        private int firstPosition;
        private int sectionManager = SECTION_MANAGER_LINEAR;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other.width, other.height);
            if (other instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) other;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (other instanceof LayoutParams) {
                LayoutParams o = (LayoutParams) other;
                isHeader = o.isHeader;
                headerDisplay = o.headerDisplay;
                headerStartMargin = o.headerStartMargin;
                headerEndMargin = o.headerEndMargin;
                headerStartMarginIsAuto = o.headerStartMarginIsAuto;
                headerEndMarginIsAuto = o.headerEndMarginIsAuto;
                firstPosition = o.firstPosition;
                sectionManager = o.sectionManager;
            }
        }

        public void setSlm(int id) {
            sectionManager = id;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public int getFirstPosition() {
            return firstPosition;
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public boolean isHeaderSticky() {
            return (headerDisplay & HEADER_STICKY) != 0;
        }

        public boolean isHeaderStartAligned() {
            return (headerDisplay & HEADER_ALIGN_START) != 0;
        }

        public boolean isHeaderEndAligned() {
            return (headerDisplay & HEADER_ALIGN_END) != 0;
        }
    }
}
