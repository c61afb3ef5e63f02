/*
 * Drives a chart panel that mixes bars and lines. Subclasses turn one data object into x-axis
 * labels plus optional bar and line data sets, and bindData gives them to the chart and picks a
 * default selection. One shared selection listener keeps the chosen data set in fields. It
 * rewrites the title, x-label and y-value text views whenever the chart reports a bar, line or
 * x-index change. While the chart is being touched, the touch handlers ask the parent of the label
 * views not to intercept the gesture, so a horizontal drag on the chart is not taken over by an
 * enclosing scroll.
 */
package ru.wellalix.ceoboard.ui.reports.panel.charts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.BarEntry;
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.chart.ChartData;
import ru.wellalix.chart.LineDataSet;

public abstract class DefaultPanelChartViewHolder<T> {
    protected final TextView mChartTitleTv;
    protected final TextView mCurrentXValueTv;
    protected final TextView mCurrentYValueTv;
    private final BarLineChartView mChart;
    private List<BarDataSet> barDataSets;
    private List<LineDataSet> lineDataSets;
    private List<String> xValues;
    private BarDataSet selectedBarDataSet;
    private LineDataSet selectedLineDataSet;
    protected DecimalFormat dfValue = new DecimalFormat("###,###,###");

    public DefaultPanelChartViewHolder(Context context, ViewGroup container) {
        // With a non-null container, inflate attaches the layout to it and returns the container
        // itself, so the lookups below search the whole container.
        View root = LayoutInflater.from(context).inflate(R.layout.panel_diagram, container);
        mChart = (BarLineChartView) root.findViewById(R.id.chart);
        mCurrentXValueTv = (TextView) root.findViewById(R.id.x_value_tv);
        mCurrentYValueTv = (TextView) root.findViewById(R.id.y_value_tv);
        mChartTitleTv = (TextView) root.findViewById(R.id.title_tv);

        mChart.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                container.requestDisallowInterceptTouchEvent(true);

            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                container.requestDisallowInterceptTouchEvent(false);
            return true;
        });

        mChart.setOnValueSelectedListener(valueChangeListener);
        // The chart's boolean is passed on unchanged: true stops the parent from intercepting
        // touches, and false lets it intercept again.
        mChart.setExternalTouchHandler((move) -> {
            ViewParent viewParent = mCurrentXValueTv.getParent();
            if ((viewParent != null) && (viewParent instanceof ViewGroup)) {
                ViewGroup vg = (ViewGroup) viewParent;
                vg.requestDisallowInterceptTouchEvent(move);
            }
        });

        mChart.setOnTouchListener(this::onPipkaTouch);

        mChartTitleTv.setOnClickListener(v -> mChart.onPipkaClick());
    }

    protected boolean onPipkaTouch(View view, MotionEvent motionEvent) {
            /*Если у нас скролвится внутри горизонтальный скролл, его надо как-то отделять от вертикального*/
        ViewParent viewParent = mCurrentXValueTv.getParent();
        if ((viewParent != null) && (viewParent instanceof ViewGroup)) {
            ViewGroup vg = (ViewGroup) viewParent;
            // ACTION_DOWN blocks interception for the rest of the gesture and ACTION_UP releases
            // it; other actions such as ACTION_MOVE leave the flag as it is.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                vg.requestDisallowInterceptTouchEvent(true);
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                vg.requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event unconsumed by this listener, so the chart's own touch
        // handling still runs.
        return false;
    }

    public void bindData(T data) {
        final List<String> xVals;
        // The labels are kept in a field because the selection listener later looks them up by
        // index.
        xValues = xVals = generateXVals(data);
        ChartData chartData = new ChartData(xVals);
        barDataSets = generateBarData(data);
        // A null list from a generator means that kind of series is absent, and ChartData is
        // simply not given it.
        if (barDataSets != null)
            chartData.setBarDataSets(barDataSets);
        lineDataSets = generateLineData(data);
        if (lineDataSets != null)
            chartData.setLineDataSets(lineDataSets);
        selectDefaultValues(xVals, chartData);
    }

    /**
     * Chooses the first bar data set if one exists, otherwise the first line data set, and in both
     * cases x-index 0.
     */
    private void selectDefaultValues(List<String> xVals, ChartData chartData) {
        // With no x labels the chart is not given the new data at all and no selection is made.
        if (xVals.size() == 0)
            return;
        mChart.setData(chartData);
        if (barDataSets != null && barDataSets.size() > 0) {
            // 3: select the first bar
            chartData.applySelection(3, 0, 0, 0);
            selectedBarDataSet = barDataSets.get(0);
            // The listener is called directly so the title and value views update as if the user
            // had chosen the first bar.
            valueChangeListener.onBarSelected(0, 0, 0);
        } else if (lineDataSets != null && lineDataSets.size() > 0) {
            // 2: select the first line
            chartData.applySelection(2, 0, 0, 0);
            selectedLineDataSet = lineDataSets.get(0);
            valueChangeListener.onLineSelected(0, 0);
        }
        valueChangeListener.onXValueChanged(0);
    }

    /**
     * Must return one label per data point, because its size decides whether anything is shown and
     * the listener reads it with the same index as the series values.
     */
    protected abstract List<String> generateXVals(T data);

    @Nullable
    protected abstract List<LineDataSet> generateLineData(T data);

    @Nullable
    protected abstract List<BarDataSet> generateBarData(T data);

    /**
     * Shared by the chart and selectDefaultValues. Each select callback stores the chosen data
     * set, clears the other kind, updates the title, and then refreshes the x and y text through
     * onXValueChanged.
     */
    private BarLineChartView.OnValueSelectedListener valueChangeListener = new BarLineChartView.OnValueSelectedListener() {
        @Override
        public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {
            if (barDataSets != null) {
                selectedBarDataSet = barDataSets.get(barDataSetIndex);
                selectedLineDataSet = null;
                // Only the first entry of a bar value supplies the title and color; any further
                // entries in that value are not read.
                if (selectedBarDataSet.getValues().size() > 0) {
                    List<BarEntry> barEntries = selectedBarDataSet.getValues().get(barValueIndex).getEntries();
                    if (barEntries.size() > 0) {
                        BarEntry barEntry = barEntries.get(0);
                        int color = barEntry.getColor();
                        String name = barEntry.getTitle();
                        mChartTitleTv.setText(name);
                        mChartTitleTv.setTextColor(color);
                    }
                }
            }
            onXValueChanged(barValueIndex);
        }

        @Override
        public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {
            if (lineDataSets != null) {
                selectedLineDataSet = lineDataSets.get(lineDataSetIndex);
                selectedBarDataSet = null;
                int color = selectedLineDataSet.getColor();
                String name = selectedLineDataSet.getTitle();
                mChartTitleTv.setText(name);
                mChartTitleTv.setTextColor(color);
            }
            onXValueChanged(lineValueIndex);
        }

        @Override
        public void onXValueChanged(int index) {
            // A selected line takes priority; otherwise the y text comes from the first entry of
            // the selected bar data set at the same index.
            if (selectedLineDataSet != null) {
                float selectedValue = selectedLineDataSet.getValues().get(index).getValue();
                // dfValue prints whole numbers with grouping, e.g. 1234567.6 becomes 1,234,568 in
                // a locale that groups with commas.
                mCurrentYValueTv.setText(dfValue.format(selectedValue));
                mCurrentYValueTv.setTextColor(selectedLineDataSet.getColor());
            } else if (selectedBarDataSet.getValues().size() > 0) {
                List<BarEntry> barEntries = selectedBarDataSet.getValues().get(index).getEntries();
                if (barEntries.size() > 0) {
                    BarEntry barEntry = barEntries.get(0);
                    float selectedValue = barEntry.getValue();
                    mCurrentYValueTv.setText(dfValue.format(selectedValue));
                    mCurrentYValueTv.setTextColor(barEntry.getColor());
                }
            }
            // The index must also be in range for xValues, which holds when the generators return
            // lists of equal length.
            if (xValues.size() > 0)
                mCurrentXValueTv.setText(xValues.get(index));
        }
    };

}
