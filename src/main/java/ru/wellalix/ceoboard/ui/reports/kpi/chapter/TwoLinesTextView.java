/*
 * Text view that chooses one or two lines before measuring: it checks whether a reference string
 * fits the available width and, if not, forces two lines with a fixed height.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TwoLinesTextView extends TextView {

    private String maxText;

    public TwoLinesTextView(Context context) {
        super(context);
    }

    public TwoLinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TwoLinesTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * An underscore is appended to the reference text, and requestLayout reruns onMeasure with it.
     * It has to be set before the first measure, because onMeasure reads maxText unconditionally.
     */
    public void setMaxText(String maxText) {
        this.maxText = maxText + "_";
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        TextPaint paint = this.getPaint();
        Rect bounds = new Rect();
        paint.getTextBounds(maxText, 0, maxText.length(), bounds);

        boolean isMore = bounds.width() > desiredWidth;

        if (isMore) {
            // Height is two and a half text heights: text bounds 20 px tall give an exact 50 px.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(bounds.height() * 2 + (bounds.height() / 2), View.MeasureSpec.EXACTLY);
            setLines(2);
            setMinLines(2);
            setMaxLines(2);
        } else {
            setLines(1);
            setMinLines(1);
            setMaxLines(1);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
