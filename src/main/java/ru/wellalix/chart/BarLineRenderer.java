/*
 * Lays out and draws a chart that combines stacked bars and lines, and maps touches and clicks
 * back to the data under them. onDataChanged turns ChartData into one rectangle per BarEntry and
 * one point list per LineDataSet, stored in barsMap and linesMap. draw, onTouch and onClick read
 * only those maps, so onDataChanged must have run with non-null data first. Colours depend on
 * selectType and on the selection held in the data: the selected state and the set, value and
 * entry indices. Hits are reported through OnPointPressedListener.
 */
package ru.wellalix.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.R;

public class BarLineRenderer extends BaseRenderer implements View.OnTouchListener {

    /**
     * Alpha given to dimmed bars, dimmed line strokes and line fills; fills of non-selected line
     * sets get half of it.
     */
    private static final int ALPHA = 120;

    private static final float CORNER_RADIUS_DP = 4;
    /**
     * Read from a dimension resource on every draw; the cornered paths cap it at a quarter of the
     * bar width.
     */
    private float cornerRadius;

    /**
     * Bar rectangles in view coordinates, rebuilt on each data change; HashMap order is
     * unspecified, so the order of drawing and hit testing among entries is not fixed.
     */
    private Map<BarEntry, RectF> barsMap;
    /**
     * One point per line value, in the same order as getValues(), so index i maps back to value i;
     * a NaN y marks a gap.
     */
    private Map<LineDataSet, List<PointF>> linesMap;

    /**
     * Shared by every drawing step, so each step sets its own style and colour before drawing.
     */
    Paint paint;
    private OnPointPressedListener onPointPressedListener;

    /**
     * The default CURSOR_POINT makes onClick turn taps inside the chart area into a pick of an x
     * slot.
     */
    private BarLineChartView.SelectType selectType = BarLineChartView.SelectType.CURSOR_POINT;

    /**
     * Set in draw and used only for the value circle radius.
     */
    private float density;

    public BarLineRenderer( float width, float height, ChartOffset chartOffset) {
        super(width,height,chartOffset);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF00FFFF);
    }

    public void setOnPointPressedListener(OnPointPressedListener onPointPressedListener) {
        this.onPointPressedListener = onPointPressedListener;
    }

    public void setSelectType(BarLineChartView.SelectType selectType) {
        this.selectType = selectType;
    }

    @Override
    protected void onDataChanged(ChartData data) {
        if (data == null) {
            return;
        }
        int valuesCount = data.xValues.size();
        float[] result = calc(data.getMinValue(),data.getMaxValue());

        float minValue = result[0];
        float maxValue = result[1];

        float fieldCount = maxValue - minValue;

        // yKf is pixels per unit of value and xKf is the width of one x slot. For example, a
        // height of 400 and a range of -20..80 give yKf 4; a width of 300 with 10 x values gives
        // xKf 30 and w2 15.
        float yKf = chartHeight / fieldCount;
        float xKf = chartWidth/valuesCount;

        float w2 = xKf/2;

        float bottom = chartHeight;

        // When the range reaches zero or below, the zero line is raised by |min|*yKf, so -20 gives
        // 400 - 80 = 320. When min > 0 the baseline stays at chartHeight and values are measured
        // from min.
        if (minValue <= 0) {
            bottom = chartHeight - Math.abs(minValue)*yKf;
        }


        if(data.barDataSets != null)
        {
            // Must run before the rectangles are built, because draw and the hit tests read the
            // indices and isCornered flags it sets.
            reIndexBars();

            barsMap = new HashMap<BarEntry, RectF>();

            int barDataSetCount = data.barDataSets.size();
            for(int i=0; i< valuesCount; i++)
            {
                float horMargin = i*xKf;

                // Ten percent of the slot is kept free on each side and the rest is split evenly
                // among the bar sets. With xKf 30 and 2 sets: halfMargin 3, valuesMargin 12, and
                // set centres at 3+6+12j, which is 9 and 21.
                float halfMargin = 0.1f*xKf;
                float x = horMargin + w2;

                float valuesMargin = (xKf - halfMargin *2)/barDataSetCount;
                float valuesHalfMargin = valuesMargin/2;

                for(int j = 0; j< barDataSetCount; j++)
                {
                    BarDataSet barDataSet = data.barDataSets.get(j);

                    // A bar set with fewer values than xValues leaves the later slots empty for
                    // that set.
                    if (i < barDataSet.values.size()) {
                        BarValue barValue = barDataSet.values.get(i);
                        float x0 = horMargin + halfMargin + valuesHalfMargin + valuesMargin * j;

                        // Each bar takes 80% of its share; with valuesMargin 12 it is 9.6 wide,
                        // spanning 4.8 on each side of x0.
                        float w3 = valuesMargin*0.8f;
                        float w4 = w3/2;

                        // Positive entries stack upward from the baseline through topBound and
                        // negative ones stack downward through bottomBound, so each rectangle
                        // starts where the previous entry of the same sign ended.
                        float bottomBound = calcY(bottom);
                        float topBound = calcY(bottom);

                        for(int k=0; k<barValue.entries.size(); k++)
                        {
                            BarEntry barEntry = barValue.entries.get(k);

                            if (barEntry.value >= 0) {
                                float y0 = topBound - barEntry.value*yKf;

                                // With a positive minimum the bar is measured from min: min 50,
                                // value 70 and yKf 4 give a bar 80 px tall.
                                if (minValue > 0){
                                    y0 = topBound - (barEntry.value - minValue) * yKf;
                                }

                                float xm0 = calcX(x0-w4);
                                float xm1 = calcX(x0+w4);

                                barsMap.put(barEntry, new RectF(xm0, y0, xm1, topBound));

                                topBound = y0;
                            } else {
                                float y1 = bottomBound - barEntry.value*yKf;

                                float xm0 = calcX(x0-w4);
                                float xm1 = calcX(x0+w4);

                                barsMap.put(barEntry,new RectF(xm0, bottomBound, xm1, y1));

                                bottomBound = y1;
                            }
                        }
                    }

                }
            }
        }

        if(data.lineDataSets != null)
        {
            linesMap = new HashMap<LineDataSet, List<PointF>>();

            for(int setIdx=0; setIdx < data.lineDataSets.size(); setIdx++)
            {
                LineDataSet lineDataSet = data.lineDataSets.get(setIdx);
                // Stores the list position, which draw and drawLine compare with
                // data.getSetIndex().
                lineDataSet.setIndex(setIdx);

                List<PointF> points = new ArrayList<PointF>();
                for(int i=0;i<lineDataSet.getValues().size();i++)
                {
                    LineValue value = lineDataSet.getValues().get(i);

                    if(!Double.isNaN(value.value)) {
                        // Uses the same slot centre as the bars, so each point sits over its bar
                        // group.
                        float x = calcX(i * xKf + w2);
                        float y = yKf * value.value;

                        if (minValue > 0) {
                            y = yKf * (value.value - minValue);
                        }
                        y = calcY(bottom - y);

                        PointF point = new PointF(x, y);
                        points.add(point);
                    }
                    else
                    {
                        // A NaN value keeps its slot as a point with NaN y, so indices stay
                        // aligned and drawLine splits the path there.
                        float x = calcX(i * xKf + w2);
                        float y = Float.NaN;

                        PointF point = new PointF(x, y);
                        points.add(point);
                    }
                }

                linesMap.put(lineDataSet, points);
            }
        }
    }

    /**
     * Writes each entry's set, value and entry indices. Among non-NaN entries it marks the last
     * non-negative one and the last negative one as cornered, which are the outer ends of the two
     * stacks. For example, [5, -2, 3, -1] marks index 2 and index 3.
     */
    private void reIndexBars() {
        for(int i=0;i<data.barDataSets.size();i++)
        {
            BarDataSet bds = data.barDataSets.get(i);
            for(int j=0;j<bds.values.size();j++)
            {
                BarValue bv = bds.values.get(j);
                
                int ltInd = -1;
                int gtInd = -1;
                for(int k=0;k<bv.entries.size();k++)
                {
                    BarEntry be = bv.entries.get(k);
                    be.barDataSetIndex = i;
                    be.barValueIndex = j;
                    be.barEntryIndex = k;

                    if(!Double.isNaN(be.value))
                    {
                        if(be.value >= 0)
                        {
                            gtInd = k;
                        }
                        else
                        {
                            ltInd = k;
                        }
                    }                    
                }
                
                if(gtInd >= 0) {
                    bv.entries.get(gtInd).isCornered = true;
                }
                if(ltInd >= 0) {
                    bv.entries.get(ltInd).isCornered = true;
                }
            }
        }
    }

    @Override
    protected void draw(View view, Canvas canvas) {
        // Both resource values are read again on each draw, so configuration changes take effect
        // without a data change.
        cornerRadius = view.getResources().getDimension(R.dimen.kpi_corner_radius);

        density = view.getResources().getDisplayMetrics().density;

        //drawing bars
        paint.setStrokeWidth(0.01f);
        paint.setStyle(Paint.Style.FILL);

        for (BarEntry barEntry : barsMap.keySet()) {
            int color = barEntry.color;
            
            // In the two bar-set modes, only entries matching the selected set and entry index
            // keep full opacity. The one in the selected value slot is also darkened by halving
            // its HSV value. All other entries are dimmed to ALPHA, and any selected state other
            // than 3 (a bar) dims them all.
            if(selectType == BarLineChartView.SelectType.BAR_STACK_SET
                    || selectType == BarLineChartView.SelectType.BAR_SET) {
                if(data.getSelected() != 3
                        || barEntry.barDataSetIndex != data.getSetIndex()
                        || barEntry.barEntryIndex != data.getEntryIndex()) {
                    
                    color = Color.argb(ALPHA, Color.red(color), Color.green(color), Color.blue(color));
                } else {
                    if(barEntry.barValueIndex == data.getValueIndex()) {
                        float[] hsv = new float[3];
                        Color.colorToHSV(color,hsv);
                        hsv[2] = hsv[2] * 0.5f;
                        color = Color.HSVToColor(hsv);
                    }
                }
            } else {
                // In the other modes, a bar is dimmed when the selected state is 2 or when its set
                // is not the selected set.
                if(data.getSelected() == 2 || barEntry.barDataSetIndex != data.getSetIndex()) {
                    color = Color.argb(ALPHA, Color.red(color), Color.green(color), Color.blue(color));
                }
            }


            paint.setColor(color);

            RectF bar = barsMap.get(barEntry);

            // Cornered entries get rounded corners on their outer end, at the top for positive
            // values and at the bottom for negative ones.
            if(barEntry.isCornered) {
                Path p;
                if(barEntry.value >= 0)
                {
                    p = formPositiveCorneredPath(bar);
                }
                else
                {
                    p = formNegativeCorneredPath(bar);
                }

                canvas.drawPath(p, paint);
            } else {
                canvas.drawRect(bar, paint);
            }
        }

        // Line stroke width is 2 dp, using the system display density.
        paint.setStrokeWidth(2 * Resources.getSystem().getDisplayMetrics().density);

        // When the selected state is not 3, the selected line set is held back and drawn last so
        // it lies on top of the others.
        LineDataSet foreGroundDataSet = null;

        for(final LineDataSet dataSet : linesMap.keySet()) {
            if(data.getSelected() != 3 && dataSet.getIndex() == data.getSetIndex()) {
                foreGroundDataSet = dataSet;
                continue;
            }

            drawLine(canvas, dataSet, linesMap.get(dataSet));
        }

        if(foreGroundDataSet != null) {
            drawLine(canvas, foreGroundDataSet, linesMap.get(foreGroundDataSet));
        }
    }

    /**
     * With fill on, each run of non-NaN points becomes an area that starts and ends at
     * calcY(chartHeight). Points with y [a, b, NaN, c] give two areas: bottom→a→b→bottom and
     * bottom→c→bottom. The stroke is then drawn over the fill, with NaN points starting new
     * sub-paths.
     */
    private void drawLine(Canvas canvas, LineDataSet dataSet, List<PointF> points) {
        if(dataSet.isFill()) {
            paint.setStyle(Paint.Style.FILL);

            List<Path> pathList = new ArrayList<Path>();
            Path p = new Path();
            pathList.add(p);

            boolean first=true;

            for(int j=0;j<points.size();j++) {
                PointF point = points.get(j);

                if(Float.isNaN(point.y)) {
                    p = new Path();
                    pathList.add(p);

                    first=true;

                } else {
                    if(first) {
                        p.moveTo(point.x, calcY(chartHeight));
                        first = false;
                    }

                    p.lineTo(point.x, point.y);

                    if(j==points.size()-1) {
                        p.lineTo(point.x, calcY(chartHeight));
                    } else if(Float.isNaN(points.get(j+1).y)) {
                        p.lineTo(point.x, calcY(chartHeight));
                    }
                }
            }

            p.close();

            paint.setColor(Color.argb(ALPHA, Color.red(dataSet.getFillColor()), Color.green(dataSet.getFillColor()), Color.blue(dataSet.getFillColor())));

            // The fill is faded to half alpha whenever the stroke below would be dimmed.
            if(data.getSelected() == 3 || dataSet.getIndex() != data.getSetIndex()) {
                paint.setColor(Color.argb(ALPHA/2, Color.red(dataSet.getFillColor()), Color.green(dataSet.getFillColor()), Color.blue(dataSet.getFillColor())));
            }

            for(Path _p : pathList) {
                canvas.drawPath(_p, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);

        int color = dataSet.getColor();

        if(data.getSelected() == 3 || dataSet.getIndex() != data.getSetIndex()) {
            color = Color.argb(ALPHA, Color.red(dataSet.getColor()), Color.green(dataSet.getColor()), Color.blue(dataSet.getColor()));
        }

        paint.setColor(color);

        paint.setColor(color);

        List<Path> pathList = new ArrayList<Path>();

        Path p = new Path();
        pathList.add(p);
        boolean first=true;

        // A single value has no segment to stroke, so it is drawn as a dot if it is not NaN.
        if(points.size() == 1) {
            PointF point = points.get(0);
            if(!Float.isNaN(point.y)) {
                drawValueCircle(canvas, point.x, point.y, color);
            }
        } else {
            for(int i=0;i<points.size();i++) {
                PointF point = points.get(i);


                if(Float.isNaN(point.y)) {
                    p = new Path();
                    pathList.add(p);
                    first=true;
                } else {
                    // A point between gaps, either followed by NaN or last right after NaN, has no
                    // neighbour to join, so it gets a dot and the path stays unstarted.
                    if(first) {

                        if(i<points.size()-1 && Float.isNaN(points.get(i+1).y)) {
                            drawValueCircle(canvas, point.x, point.y, color);
                        } else if(i>0 && i==points.size()-1 && Float.isNaN(points.get(i-1).y)) {
                            drawValueCircle(canvas, point.x, point.y, color);
                        } else {
                            p.moveTo(point.x, point.y);
                            first=false;
                        }
                    } else {
                        p.lineTo(point.x, point.y);
                    }
                }
            }
        }

        for(Path _p : pathList) {
            canvas.drawPath(_p, paint);
        }
    }

    private void drawValueCircle(Canvas canvas, float px, float py, int color) {
        // The final radius is 8 × 0.66 × 0.5 ≈ 2.64 dp; at density 2 that is 5.28 px.
        float radius = 8*density;

        Color.argb(Color.alpha(color) / 2,
                Color.red(color),
                Color.green(color),
                Color.blue(color));

        paint.setStyle(Paint.Style.FILL);

        radius = radius * 0.66f;
        radius = radius * 0.5f;

        paint.setColor(color);
        canvas.drawCircle(px, py, radius, paint);

        // Leaves the paint in STROKE, because drawLine keeps stroking paths after a dot.
        paint.setStyle(Paint.Style.STROKE);
    }

    private Path formPositiveCorneredPath(RectF r) {
        // Rounded top corners made with quadratic curves, with the flat bottom on the baseline. A
        // width of 20 and a cornerRadius of 8 give cr = min(5, 8) = 5.
        float cr = Math.min(r.width() / 4, cornerRadius);

        Path p = new Path();
        p.moveTo(r.left, r.bottom);
        p.lineTo(r.left, r.top + cr);
        p.quadTo(r.left, r.top, r.left + cr, r.top);
        p.lineTo(r.right - cr, r.top);
        p.quadTo(r.right, r.top, r.right, r.top + cr);
        p.lineTo(r.right, r.bottom);
        p.lineTo(r.left, r.bottom);
        p.close();

        return p;
    }

    private Path formNegativeCorneredPath(RectF r) {
        // The mirror of the positive shape: the bottom corners are rounded and the flat top sits
        // on the baseline.
        float cr = Math.min(r.width() / 4, cornerRadius);

        Path p = new Path();
        p.moveTo(r.left, r.top);
        p.lineTo(r.left, r.bottom - cr);
        p.quadTo(r.left, r.bottom, r.left + cr, r.bottom);
        p.lineTo(r.right - cr, r.bottom);
        p.quadTo(r.right, r.bottom, r.right, r.bottom - cr);
        p.lineTo(r.right, r.top);
        p.lineTo(r.left, r.top);
        p.close();

        return p;
    }

    boolean actionDown;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

            for (LineDataSet dataSet : linesMap.keySet()) {
                List<PointF> points = linesMap.get(dataSet);

                for(int i=0;i<dataSet.getValues().size();i++) {
                    PointF point = points.get(i);

                    if(Math.abs(point.x - event.getX()) < 32 && Math.abs(point.y - event.getY()) < 32) {

                        if(onPointPressedListener != null) {
                            onPointPressedListener.onLinePointPressed(dataSet,
                                    dataSet.getValues().get(i),
                                    i);
                        }
                        return true;
                    }
                }
            }

            for(BarEntry be : barsMap.keySet()) {
                RectF rf = barsMap.get(be);

                if(rf.contains(event.getX(), event.getY())) {
                    if(onPointPressedListener != null) {
                        onPointPressedListener.onBarEntryPressed(be.barDataSetIndex,
                                be.barValueIndex,
                                be.barEntryIndex);
                    }
                    return true;
                }
            }

            return false;
        }

        return false;

    }

    @Override
    public boolean onClick(View v, float x, float y) {
        if(selectType == BarLineChartView.SelectType.CURSOR_POINT
                && y > calcY(0) && y < calcY(chartHeight)) {
            int valuesCount = data.xValues.size();
            float xKf = chartWidth/valuesCount;

            int pos = (int) ((x -chartOffset.leftChartOffset) / xKf);

            if(data.getSelected() != 2) {
                if(onPointPressedListener != null) {
                    onPointPressedListener.onBarEntryPressed(data.getSetIndex(),
                            pos,
                            data.getEntryIndex());
                }
            } else {
                if(onPointPressedListener != null) {
                    LineDataSet lineDataSet = data.lineDataSets.get(data.getSetIndex());
                    if(pos < lineDataSet.getValues().size())
                    {
                        onPointPressedListener.onLinePointPressed(lineDataSet,
                                lineDataSet.getValues().get(pos),
                                pos);
                    }
                }
            }

            return true;
        }

        // Outside that mode or strip, the same line-then-bar hit test as onTouch is used.
        for(final LineDataSet dataSet : linesMap.keySet()) {
            List<PointF> points = linesMap.get(dataSet);

            for(int i=0;i<points.size();i++) {
                PointF point = points.get(i);

                if(Math.abs(point.x - x) < 32 && Math.abs(point.y - y) < 32) {

                    if(onPointPressedListener != null) {
                        onPointPressedListener.onLinePointPressed(dataSet,
                                dataSet.getValues().get(i),
                                i);
                    }
                    return true;
                }
            }
        }

        for(BarEntry be : barsMap.keySet()) {
            RectF rf = barsMap.get(be);

            if(rf.contains(x, y)) {
                if(onPointPressedListener != null) {
                    onPointPressedListener.onBarEntryPressed(be.barDataSetIndex,
                            be.barValueIndex,
                            be.barEntryIndex);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * A drag is treated as a click at its current position, so the selection follows the finger.
     */
    public void onMove(float x1, float y1, float x2, float y2) {
        onClick(null,x2,y2);
    }

    public void onTouchStop() {
        actionDown = false;

    }
}
