/*
 * Hosts three renderers for axis, bars and lines, and cursor, and passes them the chart data and
 * offsets. It turns their callbacks into selection changes on ChartData and events for an
 * OnValueSelectedListener. Renderers and the touch handler are created only in onSizeChanged, and
 * onTouchEvent relies on that having run. onDraw paints in the order axis, bars and lines, cursor,
 * so later renderers draw over earlier ones. Selection state lives in ChartData; press and cursor
 * callbacks notify and redraw only when applySelection reports a change.
 */
package ru.wellalix.chart;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BarLineChartView extends View implements OnPointPressedListener, CursorMoveListener {

    private static final float LEFT_CHART_OFFSET_DP = 56f;
    /**
     * The top and bottom margins depend on cursor type, and the larger one sits on the cursor's
     * side: 72dp top for TOP, 56dp bottom for BOTTOM.
     */
    private static final float TOP_CHART_CURSOR_TOP_OFFSET_DP = 72f;
    private static final float TOP_CHART_CURSOR_BOTTOM_OFFSET_DP = 16f;
    private static final float BOTTOM_CHART_CURSOR_TOP_OFFSET_DP = 16f;
    private static final float BOTTOM_CHART_CURSOR_BOTTOM_OFFSET_DP = 56f;
    private static final float RIGHT_CHART_OFFSET_DP = 16f;

    private float leftChartOffset;
    private float topChartOffset;
    private float rightChartOffset;
    private float bottomChartOffset;

    private ChartData data;

    /**
     * Empty until the first size change, so setData and onDraw loop over nothing before then.
     */
    private BaseRenderer[] renders = new BaseRenderer[0];

    private ExternalTouchHandler externalTouchHandler;
    private BarLineTouchHandler barLineTouchHandler;

    private OnValueSelectedListener onValueSelectedListener;
    AxisRenderer axisRenderer;
    BarLineRenderer barLineRenderer;
    CursorRenderer cursorRenderer;
    private android.view.View.OnTouchListener onTouchListener;
    /**
     * True between onCursorMoveStart and onCursorMoveStop.
     */
    boolean isCursorMoving;

    protected SelectType selectType = SelectType.CURSOR_POINT;

    protected CursorType cursorType = CursorType.BOTTOM;


    public BarLineChartView(Context context) {
        super(context);
    }

    public BarLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BarLineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener) {
        this.onValueSelectedListener = onValueSelectedListener;
    }

    /**
     * Keeps the listener in a field instead of passing it to View.setOnTouchListener, so View's
     * own dispatch does not call it.
     */
    public void setOnTouchListener(OnTouchListener l) {
        onTouchListener = l;
    }

    /**
     * Stored so that the handler built later in onSizeChanged receives it; forwarded at once if a
     * handler already exists.
     */
    public void setExternalTouchHandler(ExternalTouchHandler externalTouchHandler) {
        this.externalTouchHandler = externalTouchHandler;
        if (barLineTouchHandler != null) {
            barLineTouchHandler.setExternalTouchHandler(externalTouchHandler);
        }
    }

    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
        if (barLineRenderer != null) {
            barLineRenderer.setSelectType(selectType);
        }
        if (cursorRenderer != null) {
            cursorRenderer.setSelectType(selectType);
        }
        invalidate();
    }

    /**
     * Margins come from cursorType only in onSizeChanged, so a change after layout keeps the old
     * margins until the next size change. axisRenderer shares the null check because both
     * renderers are created together.
     */
    public void setCursorType(CursorType cursorType) {
        this.cursorType = cursorType;
        if (cursorRenderer != null) {
            cursorRenderer.setCursorType(cursorType);
            axisRenderer.setCursorType(cursorType);
        }
        invalidate();
    }

    /**
     * Data set before layout is kept here and handed to the renderers when initRenderers creates
     * them.
     */
    public void setData(ChartData data) {
        this.data = data;
        for (BaseRenderer render : renders) {
            render.setData(data);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final float density = getResources().getDisplayMetrics().density;
        leftChartOffset = LEFT_CHART_OFFSET_DP * density;
        rightChartOffset = RIGHT_CHART_OFFSET_DP * density;

        // E.g. density 2: BOTTOM gives top 32px and bottom 112px; TOP gives top 144px and bottom
        // 32px; left and right are 112px and 32px.
        if (cursorType == CursorType.BOTTOM) {
            topChartOffset = TOP_CHART_CURSOR_BOTTOM_OFFSET_DP * density;
            bottomChartOffset = BOTTOM_CHART_CURSOR_BOTTOM_OFFSET_DP * density;
        } else {
            topChartOffset = TOP_CHART_CURSOR_TOP_OFFSET_DP * density;
            bottomChartOffset = BOTTOM_CHART_CURSOR_TOP_OFFSET_DP * density;
        }



        final ChartOffset chartOffset = new ChartOffset(leftChartOffset, topChartOffset, rightChartOffset, bottomChartOffset);
        // Each size change replaces all renderers and the touch handler, so any state held by the
        // old ones is dropped.
        initRenderers(w, h, chartOffset);
        barLineTouchHandler = new BarLineTouchHandler(this, chartOffset);
        barLineTouchHandler.setExternalTouchHandler(externalTouchHandler);
    }

    private void initRenderers(int w, int h, ChartOffset chartOffset) {
        renders = new BaseRenderer[3];
        axisRenderer = new AxisRenderer(w, h, chartOffset);
        barLineRenderer = new BarLineRenderer(w, h, chartOffset);
        cursorRenderer = new CursorRenderer(w, h, chartOffset);

        barLineRenderer.setOnPointPressedListener(this);
        cursorRenderer.setCursorMoveListener(this);

        barLineRenderer.setSelectType(selectType);
        cursorRenderer.setSelectType(selectType);
        cursorRenderer.setCursorType(cursorType);
        axisRenderer.setCursorType(cursorType);

        cursorRenderer.initLabel(this);

        // The array order is the paint order in onDraw.
        renders[0] = axisRenderer;
        renders[1] = barLineRenderer;
        renders[2] = cursorRenderer;
        for (BaseRenderer render : renders) {
            render.setData(data);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data != null) {
            long start = System.nanoTime();
            for (BaseRenderer render : renders) {
                render.draw(this, canvas);
            }
            long diff = System.nanoTime() - start;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // barLineTouchHandler is null until onSizeChanged has run.
        return barLineTouchHandler.onTouch(this, event);

    }

    private void fireMove(float startX, float startY, float x, float y) {

        barLineRenderer.onMove(startX, startY, x, y);
    }

    void fireClick(float x, float y) {
        // клик, не обработанный графиком, передаётся курсору
        if (!barLineRenderer.onClick(this, x, y)) {
            cursorRenderer.onClick(this, x, y);
        }
    }


    @Override
    public void onCursorMoveStart() {
        isCursorMoving = true;
        invalidate();
    }

    @Override
    public void onCursorPointChanged(int selIdx) {
        // The listener call and redraw happen only when applySelection returns true.
        if (data.applySelection(selIdx)) {
            if (onValueSelectedListener != null) {
                onValueSelectedListener.onXValueChanged(selIdx);
            }
            invalidate();
        }
    }

    @Override
    public void onCursorMoveStop() {
        isCursorMoving = false;
        invalidate();
    }

    @Override
    public void onPipkaClick() {
        // тут переходим на новую линию
        if (selectType == SelectType.CURSOR_POINT || selectType == SelectType.BAR_SET) {
            data.selectNextSet();
        } else {
            // переходим на новый бар
            data.selectNextEntry();
        }
        if (onValueSelectedListener != null) {
            if (data.getSelected() == 2) {
                onValueSelectedListener.onLineSelected(data.getSetIndex(), data.getValueIndex());
            } else if (data.getSelected() == 3) {
                onValueSelectedListener.onBarSelected(data.getSetIndex(), data.getValueIndex(),
                        data.getEntryIndex());
            }
        }
        invalidate();
    }

    @Override
    public void onLinePointPressed(LineDataSet selected, LineValue selectedValue, int selIdx) {

        // переходим на новую линию и индекс всегда 0
        if (data.applySelection(2, data.lineDataSets.indexOf(selected), selIdx, 0)) {
            if (onValueSelectedListener != null) {
                onValueSelectedListener.onLineSelected(data.lineDataSets.indexOf(selected), selIdx);
            }
            invalidate();
        }
    }

    @Override
    public void onBarEntryPressed(int selectedI, int selectedJ, int selectedK) {
        // Kind code 3 with set, value and entry indices as given by the renderer.
        if (data.applySelection(3, selectedI, selectedJ, selectedK)) {
            if (onValueSelectedListener != null) {
                onValueSelectedListener.onBarSelected(selectedI, selectedJ, selectedK);
            }
            invalidate();
        }
    }

    /**
     * Chooses the vertical margins in onSizeChanged and whether AxisRenderer draws category
     * labels, which it does only for TOP.
     */
    public enum CursorType {
        TOP, BOTTOM;
    }

    /**
     * Decides what onPipkaClick steps through: data sets for the first two, entries for
     * BAR_STACK_SET.
     */
    public enum SelectType {
        CURSOR_POINT, BAR_SET, BAR_STACK_SET;
    }

    public interface OnValueSelectedListener {
        void onLineSelected(int lineIndex, int pointIndex);

        void onBarSelected(int setIndex, int valueIndex, int entryIndex);

        void onXValueChanged(int xIndex);
    }

}
