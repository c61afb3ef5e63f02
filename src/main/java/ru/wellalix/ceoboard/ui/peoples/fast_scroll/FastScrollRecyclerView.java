/*
 * Draws a fast-scroll thumb over a RecyclerView and lets the user drag it to jump through the
 * list. Drawing and touch handling share a few fields. A down press near the thumb, caught in
 * onInterceptTouchEvent, sets dragging. From then on onTouchEvent passes each finger position to
 * scrollToFraction, which stores thumbTop and sectionName and asks for a redraw. draw then places
 * the thumb at thumbTop while dragging, and at the position given by the scroll offset otherwise.
 */
package ru.wellalix.ceoboard.ui.peoples.fast_scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView with a fast-scroll thumb along its end edge. Dragging the thumb scrolls the list
 * in proportion; when the adapter is a {@link SectionedAdapter} a bubble next to the thumb shows the
 * section name of the row at that point (e.g. the first letter of a name).
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * Adapters that can name the section of a row for the fast-scroll bubble.
     */
    public interface SectionedAdapter {
        /**
         * The returned text is drawn and its length checked in draw, so it must not be null.
         */
        @NonNull
        String getSectionName(int position);
    }

    /**
     * The paints and rectangles are created once and reused on every draw; rect holds the track,
     * then the thumb, then the bubble.
     */
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final RectF rect = new RectF();

    /**
     * Pixel sizes derived once in init from the values passed to Utils.toPixels.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int touchWidth;
    private int bubbleSize;
    /**
     * Set when a down press lands on the thumb and cleared on up or cancel; thumbTop and
     * sectionName only matter while it is true.
     */
    private boolean dragging;
    private float thumbTop;
    private String sectionName = "";

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        thumbWidth = Utils.toPixels(getResources(), 6);
        thumbHeight = Utils.toPixels(getResources(), 48);
        touchWidth = Utils.toPixels(getResources(), 24);
        bubbleSize = Utils.toPixels(getResources(), 64);
        thumbPaint.setColor(Color.parseColor("#9E9E9E"));
        trackPaint.setColor(Color.parseColor("#1F000000"));
        bubblePaint.setColor(Color.parseColor("#2196F3"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(Utils.toPixels(getResources(), 32));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A ViewGroup that will not draw skips draw() itself, so without this the overridden draw
        // would not run.
        setWillNotDraw(false);
    }

    private boolean isScrollable() {
        // Besides hiding the thumb, this guarantees scrollToFraction an adapter with at least one
        // item.
        return computeVerticalScrollRange() > getHeight() && getAdapter() != null && getAdapter().getItemCount() > 0;
    }

    private float thumbLeft() {
        // The thumb sits at the left edge (x = 0) in right-to-left layouts and at the right edge
        // otherwise.
        return Utils.isRtl(getResources()) ? 0 : getWidth() - thumbWidth;
    }

    private float currentThumbTop() {
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range <= 0) {
            return 0;
        }
        // Maps the scroll offset onto the free track, e.g. height 1000, thumb 100, range 3000 -
        // 1000 = 2000, offset 500 gives 900 * 500 / 2000 = 225.
        return (getHeight() - thumbHeight) * (float) computeVerticalScrollOffset() / range;
    }

    @Override
    public void draw(Canvas canvas) {
        // The rows are drawn first so the thumb and bubble stay on top of them.
        super.draw(canvas);
        if (!isScrollable()) {
            return;
        }
        float left = thumbLeft();
        // While dragging, the thumb follows the finger rather than the scroll offset, which
        // scrollToPosition may not match exactly.
        float top = dragging ? thumbTop : currentThumbTop();
        if (dragging) {
            rect.set(left, 0, left + thumbWidth, getHeight());
            canvas.drawRect(rect, trackPaint);
        }
        rect.set(left, top, left + thumbWidth, top + thumbHeight);
        canvas.drawRoundRect(rect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

        if (dragging && sectionName.length() > 0) {
            boolean rtl = Utils.isRtl(getResources());
            float bubbleLeft = rtl ? thumbWidth + touchWidth : left - touchWidth - bubbleSize;
            // The bubble's bottom lines up with the thumb's centre and is clamped inside the view,
            // e.g. top 10, thumb 100, bubble 160 gives 10 + 50 - 160 = -100, clamped to 0.
            float bubbleTop = Math.max(0, Math.min(top + thumbHeight / 2f - bubbleSize, getHeight() - bubbleSize));
            rect.set(bubbleLeft, bubbleTop, bubbleLeft + bubbleSize, bubbleTop + bubbleSize);
            canvas.drawOval(rect, bubblePaint);
            textPaint.getTextBounds(sectionName, 0, sectionName.length(), textBounds);
            // Adding half the text height to the centre puts the baseline low enough to centre the
            // glyphs vertically.
            canvas.drawText(sectionName, rect.centerX(), rect.centerY() + textBounds.height() / 2f, textPaint);
        }
    }

    private boolean isInThumbArea(float x) {
        // The touch strip is touchWidth wide along the thumb's edge, which is wider than the thumb
        // itself.
        return Utils.isRtl(getResources()) ? x <= touchWidth : x >= getWidth() - touchWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN && isScrollable() && isInThumbArea(e.getX())) {
            float top = currentThumbTop();
            // Accepts a press from half a thumb above its top to half a thumb below its bottom.
            if (e.getY() >= top - thumbHeight / 2f && e.getY() <= top + thumbHeight * 1.5f) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Intercepting the down sends this same event to onTouchEvent, where it already
                // moves the thumb to the finger.
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollToFraction(e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting and redrawing puts the thumb back at its scroll-based place and
                // removes the bubble.
                dragging = false;
                sectionName = "";
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the thumb under the finger and scrolls to the row at the same fraction of the list.
     */
    private void scrollToFraction(float y) {
        int available = getHeight() - thumbHeight;
        // Centres the thumb on the finger and clamps it to 0..available.
        thumbTop = Math.max(0, Math.min(y - thumbHeight / 2f, available));
        // When the view is no taller than the thumb, available is zero or less and the list goes
        // to its start.
        float fraction = available > 0 ? thumbTop / available : 0;
        int count = getAdapter().getItemCount();
        // For example 50 items at fraction 0.5 gives row 25; at fraction 1.0 it gives 50, which is
        // clamped to 49.
        int position = Math.min(count - 1, (int) (fraction * count));
        scrollToPosition(position);
        Adapter adapter = getAdapter();
        // Cleared first, so adapters that cannot name sections, and failed lookups, show no
        // bubble.
        sectionName = "";
        if (adapter instanceof SectionedAdapter) {
            try {
                sectionName = ((SectionedAdapter) adapter).getSectionName(position);
            } catch (IndexOutOfBoundsException e) {
                // Adapters whose rows include headers may name fewer sections than rows.
            }
        }
        invalidate();
    }
}
