/*
 * Draws a vertical rating chart: one row per RatingElement, with each row's current and previous
 * value placed horizontally on a shared scale, joined as two filled polylines, plus up to three
 * dashed vertical norm lines. The data and norm setters feed recalculatePoints, which turns values
 * into cached pixel points; onSizeChanged repeats that once the real width is known, and onDraw
 * only reads the cache. Each row owns a TouchState, and a tap on a row cycles it between showing
 * its value and showing its gap to the previous value or to a norm. Two enable flags decide which
 * series, dots and labels are drawn.
 */
package ru.wellalix.chart.rating;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.mmchartlibrary.chart.model.RatingElement;

/**
 * Height is fixed by the row count in onMeasure, while x positions scale with the current width,
 * so setData, the norm setters and onSizeChanged each recompute points before the next draw.
 */
public class RatingFullScreenChartView extends View{

    public static final float DEFAULT_DOT_RADIUS = 4f;

    public static final float DEFAULT_TEXT_SIZE = 16f;

    public static final float DEFAULT_LINE_WIDTH = 2f;
    /**
     * Turns the dp-based defaults, dash lengths and margins into pixels; every constructor assigns
     * it before calling init, which reads it.
     */
    private final float density;

    private float lastLineWidth;

    private float nowLineWidth;

    /**
     * Starts as an empty list so onMeasure and recalculatePoints work before setData; elements are
     * read by index in step with nowPoints, lastPoints and states.
     */
    private List<RatingElement> data = Collections.emptyList();

    /**
     * One TouchState per data element, rebuilt by setData; drawValues and onTouchEvent index it
     * with the same row number as the points.
     */
    private List<TouchState> states = new ArrayList<>();

    private float nowDotRadius;

    private float downX;
    private float downY;

    private float valueTextSize;

    /**
     * Pixel height of one row, loaded from a dimension resource; it sets both row spacing and the
     * row hit test in onTouchEvent.
     */
    private float elementHeight;

    private float paddingLeft;

    public static final float DEFAULT_ELEMENT_HEIGHT = 72f;

    /**
     * Both flags start false; each setter turns the other flag on when its own is turned off.
     */
    private boolean lastValuesEnabled;

    private boolean nowValuesEnabled;

    /**
     * NaN marks a norm as absent; the setters map 0 to NaN, and drawing and tap handling check
     * isNaN before using the matching x or path.
     */
    private double norm1 = Double.NaN;
    private double norm2 = Double.NaN;
    private double norm3 = Double.NaN;
    /**
     * Pixel x of each norm on the current scale, updated only while that norm is present.
     */
    private float norm1x;
    private float norm2x;
    private float norm3x;
    private Path normPath1;
    private Path normPath2;
    private Path normPath3;

    private int normColor = Color.parseColor("#c9c9c9");

    private Paint normPaint;

    /**
     * Eight-digit strings carry alpha first, so the two area fills are translucent while the lines
     * and dots are opaque.
     */
    private int lastAreaColor = Color.parseColor("#88c9c9c9");

    private int lastLineColor = Color.parseColor("#c9c9c9");

    private int lastDotColor = Color.GRAY;

    private int nowLineColor = Color.parseColor("#007aff");

    private int nowAreaColor = Color.parseColor("#7a428fe2");

    private int nowDotColor = nowLineColor;

    /**
     * norm3DotColor also marks previous-value dots in drawDots and drawValues.
     */
    private int norm1DotColor = Color.parseColor("#000000");
    private int norm2DotColor = Color.parseColor("#878787");
    private int norm3DotColor = Color.parseColor("#d7d7d7");

    /**
     * Shared by area, line, dot and gap drawing and created lazily by whichever draw method runs
     * first; drawValues uses it without a null check, relying on drawDots running before it in
     * onDraw.
     */
    private Paint pointsPaint;

    private int textPosColor;

    private int textNegColor;

    private Paint textPaint;

    private int deltaLineColor = Color.parseColor("#ebebeb");

    /**
     * Animation fraction from 0 to 1, written by anim and by ScaleAnimation.
     */
    private float progress = 1;

    /**
     * Formats whole numbers with grouping; the constructors replace the separator with a space, so
     * 1234567.6 prints as "1 234 568".
     */
    private DecimalFormat dfValue = new DecimalFormat("###,###,###");
    private List<PointF> nowPoints;
    private List<PointF> lastPoints;

    /**
     * Every constructor repeats the same setup; density must be assigned before init, which
     * multiplies by it.
     */
    public RatingFullScreenChartView(Context context) {
        super(context);

        // The symbols start from the default locale and only the grouping separator is replaced.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);

        nowPoints = new ArrayList<>();
        lastPoints = new ArrayList<>();

        density = context.getResources().getDisplayMetrics().density;

        init();
    }

    public RatingFullScreenChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);

        nowPoints = new ArrayList<>();
        lastPoints = new ArrayList<>();

        density = context.getResources().getDisplayMetrics().density;

        init();
    }

    public RatingFullScreenChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);

        nowPoints = new ArrayList<>();
        lastPoints = new ArrayList<>();

        density = context.getResources().getDisplayMetrics().density;

        init();
    }

    /**
     * This four-argument super constructor exists only from API 21, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatingFullScreenChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);

        nowPoints = new ArrayList<>();
        lastPoints = new ArrayList<>();

        density = context.getResources().getDisplayMetrics().density;

        init();
    }

    /**
     * Converts the dp and sp defaults to pixels and loads the row height and the two gap text
     * colors. With density 2, lines are 4 px wide, dots have an 8 px radius and the left padding
     * is 16 px.
     */
    private void init() {
        elementHeight = getResources().getDimension(R.dimen.rating_fullscreen_element_height);

        nowLineWidth = density * DEFAULT_LINE_WIDTH;
        lastLineWidth = density * DEFAULT_LINE_WIDTH;
        nowDotRadius = density * DEFAULT_DOT_RADIUS;
        paddingLeft = density * 8;
        valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics());

        textPosColor = getResources().getColor(R.color.trend_up);
        textNegColor = getResources().getColor(R.color.trend_down);
    }

    /**
     * Shifts a scaled value right by the left padding, so value 0 sits at paddingLeft, which is
     * also the left edge of both area fills.
     */
    private float calcX(float x) {
        return paddingLeft + x;
    }

    /**
     * Resets every row's tap state by creating a fresh TouchState per element. Points use the
     * current size, which is 0 before the first layout, and onSizeChanged redoes them;
     * requestLayout is needed because the measured height depends on the element count.
     */
    public void setData(List<RatingElement> newData) {
        this.data = newData;

        states = new ArrayList<>();
        for (RatingElement ignored : data)
            states.add(new TouchState());

        recalculatePoints(getWidth(), getHeight());

        requestLayout();
        invalidate();
    }

    /**
     * Turning the previous series off forces the current series on and sends rows in STATE_OLD,
     * whose label draws the previous point, back to STATE_VALUE; turning it on changes nothing
     * else.
     */
    public void setLastValuesEnabled(boolean enabled) {
        if (!enabled) {
            nowValuesEnabled = true;
            for (TouchState ts : states) {
                if (ts.state == TouchState.STATE_OLD)
                    ts.state = TouchState.STATE_VALUE;
            }
        }

        lastValuesEnabled = enabled;

        invalidate();
    }

    public boolean isLastValuesEnabled() {
        return lastValuesEnabled;
    }

    /**
     * Turning the current series off forces the previous series on; row states stay as they are,
     * and no labels are drawn while the current series is off.
     */
    public void setNowValuesEnabled(boolean enabled) {
        if (!enabled)
            lastValuesEnabled = true;

        this.nowValuesEnabled = enabled;

        invalidate();
    }

    public boolean isNowValuesEnabled() {
        return nowValuesEnabled;
    }

    /**
     * A norm of 0 is stored as NaN, meaning no norm; any change rescales every point because
     * present norms take part in the maximum.
     */
    public void setNorm1(double norm1) {
        this.norm1 = norm1 == 0 ? Double.NaN : norm1;
        recalculatePoints(getWidth(), getHeight());
    }

    public void setNorm2(double norm2) {
        this.norm2 = norm2 == 0 ? Double.NaN : norm2;
        recalculatePoints(getWidth(), getHeight());
    }

    public void setNorm3(double norm3) {
        this.norm3 = norm3 == 0 ? Double.NaN : norm3;
        recalculatePoints(getWidth(), getHeight());
    }

    /**
     * Forces the height to n rows plus half a row whatever the parent's height spec; with 3 rows
     * of 72 px that is 252 px. Width goes through with the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (elementHeight * data.size() + elementHeight/2), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        recalculatePoints(w,h);
    }

    /**
     * Builds the scale from the largest current, previous and present norm value, then places the
     * norm lines and one current and one previous point per row.
     */
    private void recalculatePoints(int w, int h) {
        float halfElementHeight = elementHeight / 2;

        // Starting at 0 means negative values never raise the maximum; if nothing is above 0,
        // stepX is 0 and every point sits at paddingLeft.
        float maxValue = 0;

        for (RatingElement element : data) {
            maxValue = Math.max(maxValue, (float) element.getValueNow());
            maxValue = Math.max(maxValue, (float) element.getValueLast());
        }

        if (!Double.isNaN(norm1))
            maxValue = (float) Math.max(maxValue, norm1);
        if (!Double.isNaN(norm2))
            maxValue = (float) Math.max(maxValue, norm2);
        if (!Double.isNaN(norm3))
            maxValue = (float) Math.max(maxValue, norm3);

        // The maximum lands at w / 1.2 past paddingLeft, leaving a sixth of the width to the
        // right. With w 600 and maximum 100, stepX is 5, so value 50 sits at paddingLeft + 250 and
        // value 100 at paddingLeft + 500.
        float stepX = maxValue > 0 ? w / (1.2f * maxValue) : 0;

        // Each norm line runs from the top edge down to 16 dp above the bottom edge.
        if (!Double.isNaN(norm1)) {

            norm1x = calcX((float) (stepX * norm1));

            normPath1 = new Path();
            normPath1.moveTo(norm1x, 0);
            normPath1.lineTo(norm1x, h - 16 * density);
        }
        if (!Double.isNaN(norm2)) {
            norm2x = calcX((float) (stepX * norm2));

            normPath2 = new Path();
            normPath2.moveTo(norm2x, 0);
            normPath2.lineTo(norm2x, h - 16 * density);
        }
        if (!Double.isNaN(norm3)) {
            norm3x = calcX((float) (stepX * norm3));

            normPath3 = new Path();
            normPath3.moveTo(norm3x, 0);
            normPath3.lineTo(norm3x, h - 16 * density);
        }

        // Cleared and refilled so each list holds exactly one point per element, matching states
        // after setData.
        nowPoints.clear();
        lastPoints.clear();

        for (int i = 0; i < data.size(); i++) {
            RatingElement element = data.get(i);

            // Row i is centred at half a row plus i rows; with 72 px rows that gives y = 36, 108,
            // 180.
            float y = halfElementHeight + elementHeight * i;
            float xnew = calcX((float) (stepX * element.getValueNow()));
            float xlast = calcX((float) (stepX * element.getValueLast()));

            nowPoints.add(new PointF(xnew, y));
            lastPoints.add(new PointF(xlast, y));
        }
    }

    /**
     * Layers in order: norm lines beneath, then previous area, current area, dots, and labels on
     * top. Norm lines still draw when there are no rows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawNorms(canvas);

        if (nowPoints.isEmpty() || lastPoints.isEmpty())
            return;

        if (lastValuesEnabled)
            drawOldPoints(canvas);
        if (nowValuesEnabled)
            drawNewPoints(canvas);

        drawDots(canvas);

        if (nowValuesEnabled)
            drawValues(canvas);
    }

    /**
     * The paint is built on first use: a 2 dp stroke dashed 4 dp on and 2 dp off.
     */
    private void drawNorms(Canvas canvas) {
        if (normPaint == null) {
            normPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            normPaint.setColor(normColor);
            normPaint.setStyle(Paint.Style.STROKE);
            normPaint.setStrokeWidth(density * 2);
            normPaint.setPathEffect(new DashPathEffect(new float[]{density * 4, density * 2}, 0));
        }

        // A path exists whenever its norm is not NaN, since the setter ran recalculatePoints with
        // the new norm.
        if (!Double.isNaN(norm1))
            canvas.drawPath(normPath1, normPaint);

        if (!Double.isNaN(norm2))
            canvas.drawPath(normPath2, normPaint);

        if (!Double.isNaN(norm3))
            canvas.drawPath(normPath3, normPaint);
    }

    /**
     * Fills the area between the left axis and the previous-value polyline, then strokes the
     * polyline over it.
     */
    private void drawOldPoints(Canvas canvas) {
        if (pointsPaint == null)
            pointsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pointsPaint.setStyle(Paint.Style.FILL);
        pointsPaint.setColor(lastAreaColor);

        // The outline starts on the axis at the first row, follows every point, returns to the
        // axis at the last row, and close joins it back. For points (100,36) and (60,108) with
        // paddingLeft 16 it runs (16,36), (100,36), (60,108), (16,108).
        Path path = new Path();
        path.moveTo(calcX(0), lastPoints.get(0).y);

        for (int i = 0; i < lastPoints.size(); i++) {
            PointF p = lastPoints.get(i);
            path.lineTo(p.x, p.y);

            // lastPoints holds one point per data element, so this fires on the last point.
            if (i == data.size() - 1)
                path.lineTo(calcX(0), p.y);
        }
        path.close();

        canvas.drawPath(path, pointsPaint);

        pointsPaint.setStyle(Paint.Style.STROKE);
        pointsPaint.setColor(lastLineColor);
        pointsPaint.setStrokeWidth(lastLineWidth);

        // A separate open path is stroked so the axis edges of the fill get no outline.
        Path path1 = new Path();

        for (int i = 0; i < lastPoints.size(); i++) {
            PointF p = lastPoints.get(i);
            if (i == 0)
                path1.moveTo(p.x, p.y);
            else
                path1.lineTo(p.x, p.y);
        }
        canvas.drawPath(path1, pointsPaint);
    }

    /**
     * Same geometry as drawOldPoints for the current values, in the current colors and width;
     * drawn after it, so the current area lies on top.
     */
    private void drawNewPoints(Canvas canvas) {
        if (pointsPaint == null)
            pointsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pointsPaint.setStyle(Paint.Style.FILL);
        pointsPaint.setColor(nowAreaColor);

        Path path = new Path();
        path.moveTo(calcX(0), nowPoints.get(0).y);

        for (int i = 0; i < nowPoints.size(); i++) {
            PointF p = nowPoints.get(i);
            path.lineTo(p.x, p.y);

            if (i == data.size() - 1)
                path.lineTo(calcX(0), p.y);
        }
        path.close();

        canvas.drawPath(path, pointsPaint);

        pointsPaint.setStyle(Paint.Style.STROKE);
        pointsPaint.setColor(nowLineColor);
        pointsPaint.setStrokeWidth(nowLineWidth);

        Path path1 = new Path();

        for (int i = 0; i < nowPoints.size(); i++) {
            PointF p = nowPoints.get(i);
            if (i == 0)
                path1.moveTo(p.x, p.y);
            else
                path1.lineTo(p.x, p.y);
        }
        canvas.drawPath(path1, pointsPaint);
    }

    /**
     * Each dot is a white disc one density larger with the colored dot on it, leaving a 1 dp white
     * ring. With the current series off, previous values get the dots instead, in norm3DotColor.
     */
    private void drawDots(Canvas canvas) {
        if (pointsPaint == null)
            pointsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pointsPaint.setStyle(Paint.Style.FILL);
        pointsPaint.setStrokeWidth(density);

        if (nowValuesEnabled) {
            for (int i = 0; i < nowPoints.size(); i++) {
                PointF p = nowPoints.get(i);

                pointsPaint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, nowDotRadius + density, pointsPaint);

                pointsPaint.setColor(nowDotColor);
                canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
            }
        } else {
            for (int i = 0; i < lastPoints.size(); i++) {
                PointF p = lastPoints.get(i);

                pointsPaint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, nowDotRadius + density, pointsPaint);

                pointsPaint.setColor(norm3DotColor);
                canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
            }
        }
    }

    /**
     * Draws one label per row, chosen by its TouchState. STATE_VALUE writes the formatted current
     * value beside the dot; the other states join the current dot to the compared point with a
     * line, ring both dots and write the signed gap above the current dot.
     */
    private void drawValues(Canvas canvas) {
        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(valueTextSize);
        }

        for (int i = 0; i < nowPoints.size(); i++) {
            PointF p = nowPoints.get(i);

            // Reset for each row because the gap branch leaves textPaint in a trend color.
            textPaint.setColor(Color.argb(200, 0, 0, 0));

            if (states.get(i).state == TouchState.STATE_VALUE) {
                if (nowValuesEnabled) {
                    String value = dfValue.format(data.get(i).getValueNow());

                    Rect rect = new Rect();
                    textPaint.getTextBounds(value, 0, value.length(), rect);

                    // Clears the dot plus 4 dp; with density 2 that is 16 px.
                    float margin = nowDotRadius + 4 * density;

                    float textX = p.x + margin;
                    // Adding half the text height lowers the baseline so the text sits roughly
                    // centred on the row line.
                    float textY = p.y + rect.height() / 2f;

                    // A label that would run past the right edge moves to the left of the dot.
                    if (p.x + rect.width() + margin > getWidth())
                        textX = p.x - rect.width() - margin;

                    canvas.drawText(value, 0, value.length(), textX, textY, textPaint);
                }
            } else {
                double delta = 0;

                if (states.get(i).state == TouchState.STATE_OLD) {
                    delta = data.get(i).getValueNow() - data.get(i).getValueLast();

                    PointF p2 = lastPoints.get(i);

                    pointsPaint.setColor(deltaLineColor);
                    canvas.drawLine(p2.x, p2.y, p.x, p.y, pointsPaint);

                    canvas.drawCircle(p.x, p.y, nowDotRadius + density, pointsPaint);
                    canvas.drawCircle(p2.x, p2.y, nowDotRadius + density, pointsPaint);

                    pointsPaint.setColor(nowDotColor);
                    canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
                    pointsPaint.setColor(norm3DotColor);
                    canvas.drawCircle(p2.x, p2.y, nowDotRadius, pointsPaint);
                } else if (states.get(i).state == TouchState.STATE_NORM_1) {
                    // Norm comparisons stay on the row's own y, from the norm's x to the current
                    // dot; a value of 120 against a norm of 100 gives a gap of 20.
                    delta = data.get(i).getValueNow() - norm1;

                    pointsPaint.setColor(deltaLineColor);
                    canvas.drawLine(norm1x, p.y, p.x, p.y, pointsPaint);

                    canvas.drawCircle(p.x, p.y, nowDotRadius + density, pointsPaint);
                    canvas.drawCircle(norm1x, p.y, nowDotRadius + density, pointsPaint);

                    pointsPaint.setColor(nowDotColor);
                    canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
                    pointsPaint.setColor(norm1DotColor);
                    canvas.drawCircle(norm1x, p.y, nowDotRadius, pointsPaint);
                } else if (states.get(i).state == TouchState.STATE_NORM_2) {
                    delta = data.get(i).getValueNow() - norm2;

                    pointsPaint.setColor(deltaLineColor);
                    canvas.drawLine(norm2x, p.y, p.x, p.y, pointsPaint);

                    canvas.drawCircle(p.x, p.y, nowDotRadius + density, pointsPaint);
                    canvas.drawCircle(norm2x, p.y, nowDotRadius + density, pointsPaint);

                    pointsPaint.setColor(nowDotColor);
                    canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
                    pointsPaint.setColor(norm2DotColor);
                    canvas.drawCircle(norm2x, p.y, nowDotRadius, pointsPaint);
                } else if (states.get(i).state == TouchState.STATE_NORM_3) {
                    delta = data.get(i).getValueNow() - norm3;

                    pointsPaint.setColor(deltaLineColor);
                    canvas.drawLine(norm3x, p.y, p.x, p.y, pointsPaint);

                    canvas.drawCircle(p.x, p.y, nowDotRadius + density, pointsPaint);
                    canvas.drawCircle(norm3x, p.y, nowDotRadius + density, pointsPaint);

                    pointsPaint.setColor(nowDotColor);
                    canvas.drawCircle(p.x, p.y, nowDotRadius, pointsPaint);
                    pointsPaint.setColor(norm3DotColor);
                    canvas.drawCircle(norm3x, p.y, nowDotRadius, pointsPaint);
                }

                String value = ReportsUtils.formatAbsValue(delta);

                Rect rect = new Rect();
                textPaint.getTextBounds(value, 0, value.length(), rect);

                // A gap of exactly 0 counts as positive and uses the up color.
                int color = textPosColor;

                if (delta < 0)
                    color = textNegColor;

                textPaint.setColor(color);

                float margin = nowDotRadius + 4 * density;

                // Centres the gap text over the current dot, but never lets it start left of
                // paddingLeft.
                float textX = p.x - rect.width() / 2;
                float textY = p.y - margin;

                if (textX < paddingLeft)
                    textX = paddingLeft;

                canvas.drawText(value, 0, value.length(), textX, textY, textPaint);
            }
        }
    }

    /**
     * Consuming ACTION_DOWN lets this view receive the matching ACTION_UP. A press and release
     * within 5 px on both axes counts as a tap and advances the state of the row under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(isAClick(downX, event.getX(), downY, event.getY())) {
                // Row i covers y from i row heights up to the next; with 72 px rows, a tap at y
                // 150 picks row 2.
                int i = (int) (event.getY() / elementHeight);
                // the view is half an element taller than its rows, so a tap may hit no row
                if (i >= 0 && i < states.size()) {
                    states.get(i).next();

                    // Absent norms are skipped in the order the states follow, NORM_3 then NORM_2
                    // then NORM_1, so several missing norms are passed in one tap; with all three
                    // absent, STATE_OLD goes straight back to STATE_VALUE.
                    if (states.get(i).state == TouchState.STATE_NORM_3 && Double.isNaN(norm3))
                        states.get(i).next();
                    if (states.get(i).state == TouchState.STATE_NORM_2 && Double.isNaN(norm2))
                        states.get(i).next();
                    if (states.get(i).state == TouchState.STATE_NORM_1 && Double.isNaN(norm1))
                        states.get(i).next();

                    invalidate();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The 5 px limits are raw pixels, not scaled by density.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        return !(differenceX > 5 || differenceY > 5);
    }

    /**
     * Restarts progress at 0 and starts polling every 15 ms through postDelayed on the view's
     * thread.
     */
    public void startAnim() {
        progress = 0;
        animStartTime = System.currentTimeMillis();

        postDelayed(this::anim, 15);
    }

    long animStartTime;

    /**
     * Progress is elapsed time over 1000 ms, capped at 1; the method reposts itself until the cap
     * is reached and invalidates on each step. At 400 ms progress is 0.4.
     */
    private void anim() {
        long timeDelta = System.currentTimeMillis() - animStartTime;

        float timeProgress = timeDelta / (float) 1000;

        progress = timeProgress;

        if (progress > 1)
            progress = 1;
        else
            postDelayed(this::anim, 15);

        invalidate();
    }

    /**
     * States are consecutive ints in tap order; next steps forward and wraps from STATE_NORM_1 to
     * STATE_VALUE without knowing which norms exist, so onTouchEvent does the skipping.
     */
    private static class TouchState {

        static final int STATE_VALUE = 0;
        static final int STATE_OLD = 1;
        static final int STATE_NORM_3 = 2;
        static final int STATE_NORM_2 = 3;
        static final int STATE_NORM_1 = 4;

        int state = STATE_VALUE;

        void next() {
            state++;

            if (state > STATE_NORM_1)
                state = STATE_VALUE;
        }
    }

    /**
     * Drives progress through the Animation framework over 1000 ms. The cube-root interpolator
     * front-loads the motion: input 0.125 already gives 0.5.
     */
    private static class ScaleAnimation extends Animation {
        RatingFullScreenChartView view;

        final int DURATION = 1000;

        public ScaleAnimation(RatingFullScreenChartView view) {
            this.view = view;
            setDuration(DURATION);
            setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float v) {
                    return (float) Math.pow(v, 1 / (double) 3);
                }
            });
        }


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The nested class writes the view's private field directly and redraws at every
            // frame.
            view.progress = interpolatedTime;
            view.invalidate();
        }
    }
}
