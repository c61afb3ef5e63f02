/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout; not served here).
 * A row of two children: the FIRST child is the secondary view (actions), the SECOND the main view.
 * Dragging the main view sideways reveals the secondary view behind it at the drag edge; released past
 * half (or flung) it opens, otherwise it closes. close (animated or not) and a drag lock
 * (setLockDrag) as in the library.
 * Drag edge: the attribute app:dragEdge="left|right" when the app's resources declare an attr named
 * "dragEdge" (looked up by name, since this stand-in ships no resources); otherwise RIGHT, i.e. a swipe
 * to the left reveals the secondary view at the right end (the library's own default is left).
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the secondary view pinned to the drag edge and the main view shifted by mainLeft, which
 * ViewDragHelper's callbacks update during a drag and which onMeasure resets to the open offset
 * while opened. Unlike the library, which also has open, isOpened and a swipe listener, this stub
 * offers only close and setLockDrag besides the framework overrides.
 */
public class SwipeRevealLayout extends ViewGroup {

    public static final int DRAG_EDGE_LEFT = 0x1;
    public static final int DRAG_EDGE_RIGHT = 0x1 << 1;

    private View mainView;
    private View secondaryView;
    private int dragEdge = DRAG_EDGE_RIGHT;
    private boolean lockDrag;
    private boolean opened;
    /** Where the main view's left edge sits: 0 when closed, +/- the secondary width when open. */
    private int mainLeft;
    private final ViewDragHelper dragHelper;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dragEdgeAttr = context.getResources().getIdentifier("dragEdge", "attr", context.getPackageName());
        if (attrs != null && dragEdgeAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{dragEdgeAttr});
            // Any attribute value other than left becomes right in this stub, whereas the library
            // also accepts top and bottom drag edges.
            dragEdge = a.getInt(0, DRAG_EDGE_RIGHT) == DRAG_EDGE_LEFT ? DRAG_EDGE_LEFT : DRAG_EDGE_RIGHT;
            a.recycle();
        }
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindChildren();
    }

    private void bindChildren() {
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            secondaryView = null;
            mainView = getChildAt(0);
        }
    }

    /** Closes (covers the secondary view), sliding when animation is true. */
    public void close(boolean animation) {
        opened = false;
        moveTo(0, animation);
    }

    /** A locked layout ignores drags (close still works). */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    private int secondaryWidth() {
        return secondaryView == null ? 0 : secondaryView.getMeasuredWidth();
    }

    private int openLeft() {
        return dragEdge == DRAG_EDGE_RIGHT ? -secondaryWidth() : secondaryWidth();
    }

    private void moveTo(int left, boolean animation) {
        if (mainView == null) {
            bindChildren();
        }
        if (mainView == null) {
            mainLeft = left;
            return;
        }
        if (animation && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(mainView, getPaddingLeft() + left, mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            mainLeft = left;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        bindChildren();
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        // Children as tall as the row, the main view as wide as it.
        int innerW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int innerH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childW = child == mainView || lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.min(child.getMeasuredWidth(), innerW), MeasureSpec.EXACTLY);
            child.measure(childW, MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY));
        }
        if (opened) {
            mainLeft = openLeft();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        if (secondaryView != null) {
            int w = secondaryView.getMeasuredWidth();
            if (dragEdge == DRAG_EDGE_RIGHT) {
                secondaryView.layout(right - w, top, right, top + secondaryView.getMeasuredHeight());
            } else {
                secondaryView.layout(left, top, left + w, top + secondaryView.getMeasuredHeight());
            }
        }
        if (mainView != null) {
            mainView.layout(left + mainLeft, top, left + mainLeft + mainView.getMeasuredWidth(),
                    top + mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || mainView == null || secondaryView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag || mainView == null || secondaryView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !lockDrag && child == mainView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int min = dragEdge == DRAG_EDGE_RIGHT ? getPaddingLeft() - secondaryWidth() : getPaddingLeft();
            int max = dragEdge == DRAG_EDGE_RIGHT ? getPaddingLeft() : getPaddingLeft() + secondaryWidth();
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return secondaryWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mainLeft = left - getPaddingLeft();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int offset = Math.abs(mainLeft);
            float towardsOpen = dragEdge == DRAG_EDGE_RIGHT ? -xvel : xvel;
            boolean open = Math.abs(xvel) > dragHelper.getMinVelocity() ? towardsOpen > 0 : offset > secondaryWidth() / 2;
            opened = open;
            int target = getPaddingLeft() + (open ? openLeft() : 0);
            if (dragHelper.settleCapturedViewAt(target, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
        }
    }
}
