/*
 * setData stores the rows and resets the selection, and onMeasure asks for one fixed-height row
 * per list. onDraw and the touch path derive bar positions from the same two helpers: scale gives
 * the zero line and pixels per unit, barEdges each bar's pixel span. The selection is held as two
 * indices that only setData and select change, and select redraws and notifies only when the pair
 * really changes. Touches go to selectAt, which maps y to a row and, in VALUE mode, x to a bar; an
 * ExternalTouchHandler is told when a touch starts and ends.
 */
package ru.wellalix.mmchartlibrary.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.chart.ExternalTouchHandler;
import ru.wellalix.mmchartlibrary.chart.model.ValueBar;

/**
 * Rows of horizontal bars, one row per list in the data, drawn top to bottom in data order. The
 * values of a row are stacked from a common zero line: positive ones to the right, negative ones
 * to the left. A row's title (from its first bar) is drawn in a column on the left.
 *
 * One bar is selected: it and, in LINE mode, its whole row are drawn in their selected colours,
 * and its value is written next to the row, above it for a TOP cursor and below it for a BOTTOM
 * one. A tap or drag selects the row under the finger (and in VALUE mode the bar under it);
 * nextSeries() moves to the next bar of the selected row. Each change of selection is reported to
 * the listener.
 */
public class HorizontalStackedBar extends View {

    public enum SelectType {
        LINE, VALUE
    }

    public interface OnBarValueSelectedListener {
        void onBarValueSelected(ValueBar valueBar);
    }

    /**
     * Heights in dp; a row is bar plus label plus spacing, 34 dp, converted to pixels in
     * rowHeight.
     */
    private static final float BAR_HEIGHT_DP = 16f;
    private static final float LABEL_HEIGHT_DP = 14f;
    private static final float ROW_SPACING_DP = 4f;
    private static final float TITLE_MARGIN_DP = 8f;

    /**
     * textPaint is shared by titles and value labels, so onDraw sets its alignment and colour
     * before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Grouping separators and at most two decimals in the default locale; e.g. 1234.567 shows as
     * 1,234.57 in English.
     */
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.##");

    /**
     * Never null: setData replaces null with an empty list, which the data.isEmpty and data.size
     * calls elsewhere rely on.
     */
    private List<List<ValueBar>> data = new ArrayList<>();
    private SelectType selectType = SelectType.LINE;
    private BarLineChartView.CursorType cursorType = BarLineChartView.CursorType.BOTTOM;
    private OnBarValueSelectedListener onBarValueSelectedListener;
    private ExternalTouchHandler externalTouchHandler;
    /**
     * Indices into data and into the selected row; readers such as getSelectedBar and onDraw check
     * them against the sizes before use.
     */
    private int selectedRow;
    private int selectedSeries;

    public HorizontalStackedBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setTextSize(dp(12f));
        textPaint.setColor(Color.DKGRAY);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the rows; the selection goes back to the first bar of the first row.
     */
    public void setData(List<List<ValueBar>> data) {
        this.data = data != null ? data : new ArrayList<>();
        selectedRow = 0;
        selectedSeries = 0;
        requestLayout();
        invalidate();
    }

    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
        invalidate();
    }

    public void setCursorType(BarLineChartView.CursorType cursorType) {
        this.cursorType = cursorType;
        invalidate();
    }

    public void setOnBarValueSelectedListener(OnBarValueSelectedListener listener) {
        this.onBarValueSelectedListener = listener;
    }

    public void setExternalTouchHandler(ExternalTouchHandler externalTouchHandler) {
        this.externalTouchHandler = externalTouchHandler;
    }

    /**
     * Selects the next bar of the selected row, back to the first after the last.
     */
    public void nextSeries() {
        // An empty data list or an empty selected row has no next bar; the modulo wraps, e.g. with
        // three bars series 2 goes to 0.
        if (data.isEmpty() || data.get(selectedRow).isEmpty()) {
            return;
        }
        select(selectedRow, (selectedSeries + 1) % data.get(selectedRow).size());
    }

    public ValueBar getSelectedBar() {
        // Gives null when the indices lie past the data, as when data is empty or its first row
        // has no bars.
        if (selectedRow < data.size() && selectedSeries < data.get(selectedRow).size()) {
            return data.get(selectedRow).get(selectedSeries);
        }
        return null;
    }

    private void select(int row, int series) {
        // A repeat of the current pair does nothing, so a drag that stays on one bar calls the
        // listener only once.
        if (row == selectedRow && series == selectedSeries) {
            return;
        }
        selectedRow = row;
        selectedSeries = series;
        invalidate();
        ValueBar selected = getSelectedBar();
        // The listener is skipped when the new indices hold no bar.
        if (selected != null && onBarValueSelectedListener != null) {
            onBarValueSelectedListener.onBarValueSelected(selected);
        }
    }

    private float rowHeight() {
        return dp(BAR_HEIGHT_DP + LABEL_HEIGHT_DP + ROW_SPACING_DP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding plus 34 dp a row; e.g. three rows at density 2 ask for 204 px plus padding, and
        // resolveSize then applies the parent's spec.
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + rowHeight() * data.size());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Widest title plus the 8 dp margin, or 0 when no row has a title; the bars start this far
     * right of the left padding.
     */
    private float titlesWidth() {
        float width = 0;
        for (List<ValueBar> row : data) {
            if (!row.isEmpty() && row.get(0).getTitle() != null) {
                width = Math.max(width, textPaint.measureText(row.get(0).getTitle()) + dp(TITLE_MARGIN_DP));
            }
        }
        return width;
    }

    /**
     * NaN and infinite values are drawn as 0 wide and left out of the scale and the value label.
     */
    private static boolean hasValue(ValueBar bar) {
        return !Float.isNaN(bar.getValue()) && !Float.isInfinite(bar.getValue());
    }

    /**
     * Left and right pixel edges of each bar of the row, in row order.
     */
    private float[][] barEdges(List<ValueBar> row, float zeroX, float scale) {
        // Two running ends start at the zero line: positives grow right from positiveEnd and
        // negatives grow left from negativeEnd, so mixed signs never overlap. E.g. values 2, -1, 3
        // at zero 100 and scale 10 give spans [100,120], [90,100], [120,150].
        float[][] edges = new float[row.size()][2];
        float positiveEnd = zeroX;
        float negativeEnd = zeroX;
        for (int i = 0; i < row.size(); i++) {
            float value = hasValue(row.get(i)) ? row.get(i).getValue() : 0f;
            if (value >= 0) {
                edges[i][0] = positiveEnd;
                positiveEnd += value * scale;
                edges[i][1] = positiveEnd;
            } else {
                edges[i][1] = negativeEnd;
                negativeEnd += value * scale;
                edges[i][0] = negativeEnd;
            }
        }
        return edges;
    }

    /**
     * {zero line x, pixels per unit} for the current size and data.
     */
    private float[] scale() {
        // The largest positive stack and the largest negative stack over all rows set the scale,
        // so every row fits in the width beside the titles.
        float maxPositive = 0;
        float maxNegative = 0;
        for (List<ValueBar> row : data) {
            float positive = 0;
            float negative = 0;
            for (ValueBar bar : row) {
                if (hasValue(bar)) {
                    if (bar.getValue() >= 0) {
                        positive += bar.getValue();
                    } else {
                        negative -= bar.getValue();
                    }
                }
            }
            maxPositive = Math.max(maxPositive, positive);
            maxNegative = Math.max(maxNegative, negative);
        }
        float left = getPaddingLeft() + titlesWidth();
        float width = Math.max(0, getWidth() - getPaddingRight() - left);
        float total = maxPositive + maxNegative;
        // With no values the scale is 0, so every bar is drawn at zero width at the left edge and
        // nothing is divided by zero.
        if (total == 0) {
            return new float[]{left, 0};
        }
        // The zero line sits where the negative share ends; e.g. left 50, width 300, maxNegative 1
        // and maxPositive 2 give zero at 150 and 100 px a unit.
        return new float[]{left + width * maxNegative / total, width / total};
    }

    private boolean isSelected(int row, int series) {
        // In LINE mode every bar of the selected row counts as selected; in VALUE mode only the
        // selected bar does.
        return row == selectedRow && (selectType == SelectType.LINE || series == selectedSeries);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] scale = scale();
        float labelHeight = dp(LABEL_HEIGHT_DP);
        float barHeight = dp(BAR_HEIGHT_DP);
        boolean cursorTop = cursorType == BarLineChartView.CursorType.TOP;
        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < data.size(); r++) {
            List<ValueBar> row = data.get(r);
            float rowTop = getPaddingTop() + r * rowHeight();
            // With a TOP cursor the label strip is above the bar, otherwise below it, both inside
            // the same row height.
            float barTop = cursorTop ? rowTop + labelHeight : rowTop;
            float[][] edges = barEdges(row, scale[0], scale[1]);
            for (int i = 0; i < row.size(); i++) {
                paint.setColor(isSelected(r, i) ? row.get(i).getColorSelected() : row.get(i).getColor());
                canvas.drawRect(edges[i][0], barTop, edges[i][1], barTop + barHeight, paint);
            }
            if (!row.isEmpty() && row.get(0).getTitle() != null) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(row.get(0).getTitle(), getPaddingLeft(),
                        barTop + barHeight / 2 + textPaint.getTextSize() / 3, textPaint);
            }
            if (r == selectedRow && selectedSeries < row.size() && hasValue(row.get(selectedSeries))) {
                ValueBar bar = row.get(selectedSeries);
                String text = valueFormat.format(bar.getValue());
                float middle = (edges[selectedSeries][0] + edges[selectedSeries][1]) / 2;
                float halfText = textPaint.measureText(text) / 2;
                // The value label is centred on its bar but clamped to stay between the titles
                // column and the right padding.
                float x = Math.max(getPaddingLeft() + titlesWidth() + halfText,
                        Math.min(getWidth() - getPaddingRight() - halfText, middle));
                // Baseline 2 dp above the bottom of the label strip, which lies above or below the
                // bar by cursor type.
                float y = cursorTop ? rowTop + labelHeight - dp(2f) : barTop + barHeight + labelHeight - dp(2f);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(bar.getColorSelected());
                canvas.drawText(text, x, y, textPaint);
                // The shared paint goes back to dark grey so the titles of the following rows keep
                // their colour.
                textPaint.setColor(Color.DKGRAY);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows, touches go to the default View handling, so nothing below indexes into an
        // empty data list.
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag while a bar is being chosen.
                if (externalTouchHandler != null) {
                    externalTouchHandler.onMove(true);
                }
                selectAt(event.getX(), event.getY());
                // Returning true keeps the move, up and cancel events of this gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                selectAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (externalTouchHandler != null) {
                    // Sent on both lift and cancel, so the handler is always told that the touch
                    // has ended.
                    externalTouchHandler.onMove(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void selectAt(float x, float y) {
        // y maps to a row by integer division by the row height, clamped so touches in the padding
        // or below the last row pick the first or last row; e.g. y 100 with 68 px rows and no
        // padding gives row 1.
        int row = (int) ((y - getPaddingTop()) / rowHeight());
        row = Math.max(0, Math.min(data.size() - 1, row));
        List<ValueBar> bars = data.get(row);
        if (bars.isEmpty()) {
            return;
        }
        // The current bar index, cut down to the new row's last bar, is kept in LINE mode and when
        // no bar is hit.
        int series = Math.min(selectedSeries, bars.size() - 1);
        if (selectType == SelectType.VALUE) {
            float[] scale = scale();
            float[][] edges = barEdges(bars, scale[0], scale[1]);
            for (int i = 0; i < bars.size(); i++) {
                // Zero-width bars are skipped so a value of 0 cannot take the hit; the first bar
                // whose span holds x wins.
                if (x >= edges[i][0] && x <= edges[i][1] && edges[i][1] > edges[i][0]) {
                    series = i;
                    break;
                }
            }
        }
        select(row, series);
    }
}
