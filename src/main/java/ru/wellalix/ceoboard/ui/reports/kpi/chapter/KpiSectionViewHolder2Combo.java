/*
 * Builds a combined chart from a KPI section: the first series is drawn as bars, one single-entry
 * bar per value, and every later series becomes a colored line. bindSection resets the selection
 * and assembles one ChartData holding the single bar data set. When there are further series, it
 * also holds their line data sets; the inherited header is then filled. Bar taps map back to
 * series 0 and a tap on line n maps to series n + 1. Those taps and x-axis changes all go through
 * handleSelectedSeries to updateHeader.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.BarEntry;
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.chart.BarValue;
import ru.wellalix.chart.ChartData;
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;

public class KpiSectionViewHolder2Combo extends KpiSectionViewHolderWithHeader implements BarLineChartView.OnValueSelectedListener {
    public static final int viewResId = R.layout.item_kpi_section_2;

    private final BarLineChartView chart;

    private KpiSection kpiSection;
    /**
     * Series index 0 always means the bar series; line series start at 1.
     */
    private int selectedSeriesIndex = 0;
    private int selectedPointIndex = 0;

    private float maxValue = -9.223372E18F;

    public KpiSectionViewHolder2Combo(View itemView) {
        super(itemView);
        chart = itemView.findViewById(R.id.chart);
        chart.setOnValueSelectedListener(this);
        // While the chart reports a drag, the parent stops intercepting touches, so the chart
        // keeps the gesture inside a scrolling container.
        chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                //noinspection ConstantConditions
                ((ViewGroup)viewParent).requestDisallowInterceptTouchEvent(move);
            }
        });

        chart.setOnTouchListener(this::onChartSeekBarTouch);
    }

    private boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void bindSection(KpiSection section) {
        super.bindSection(section);

        kpiSection = section;
        selectedSeriesIndex = 0;
        selectedPointIndex = 0;

        // Without at least one series nothing is built here.
        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {
            List<String> xVals = generateXVals(kpiSection);

            ChartData data = new ChartData(xVals);

            //берем BAR (это первая серия)
            KpiSeries barSeries = kpiSection.getSeriesList().get(0);

            // Bar values follow the first series' values in order, so bar i lines up with point
            // title i.
            List<BarValue> barValues = new ArrayList<>();

            //для каждой серии генерируем отдельные BarValues с одним BarEntry
            for (KpiValue value : barSeries.getValues()) {
                BarEntry barEntry = new BarEntry(value.getValue());
                // Bars are colored entry by entry with the first series' color.
                barEntry.setColor(Color.parseColor(barSeries.getColor()));
                List<BarEntry> entries = new ArrayList<>();
                entries.add(barEntry);
                barValues.add(new BarValue(entries));
            }

            //создаем один набор BarDataSet для этой серии
            BarDataSet barDataSet = new BarDataSet(barValues);

            //а теперь разбираем LINE серии, если они есть, они все лягут в набор LineDataSets (каждая серия => отдельный LineValue)
            if (kpiSection.getSeriesList().size() > 1) {
                List<LineDataSet> lineDataSets = new ArrayList<>();

                //кроме первой ВСЕ + LINE
                for (int i = 1; i < kpiSection.getSeriesList().size(); i++) {
                    // Series i becomes line data set i - 1; onLineSelected adds the 1 back to
                    // recover the series index.
                    KpiSeries lineSeries = kpiSection.getSeriesList().get(i);
                    List<LineValue> lineValues = new ArrayList<>();

                    for (KpiValue value : lineSeries.getValues()) {
                        // Line values follow the series' values in order, so value i sits at point
                        // title i.
                        LineValue lineValue = new LineValue(value.getValue());
                        lineValues.add(lineValue);
                    }

                    LineDataSet lineDataSet = new LineDataSet(lineValues);
                    // Lines take their color on the data set as a whole rather than on each value.
                    lineDataSet.setColor(Color.parseColor(lineSeries.getColor()));
                    lineDataSets.add(lineDataSet);
                }

                // Set only when there is a second series, so a section with one series renders
                // bars alone.
                data.setLineDataSets(lineDataSets);
            }

            // There is exactly one bar data set, which is why onBarSelected does not use
            // barDataSetIndex.
            data.setBarDataSets(barDataSet); //sets data collection of bar datasets

            data.applySelection(3,0,0,0);

            chart.setData(data);

            handleSelectedSeries();
        }
    }

    @Override
    protected void onSeriesTitleClick() {
        chart.onPipkaClick();
    }

    private List<String> generateXVals(KpiSection kpiSection) {
        List<String> xVals = new ArrayList<>();
        List<KpiPoint> points = kpiSection.getPoints();
        for (KpiPoint point : points) {
            xVals.add(point.getTitle());
        }
        return xVals;
    }

    private void handleSelectedSeries() {
        // If the series index is out of range, nothing happens and the header stays as it was. A
        // point index below 0 or past the end of a list yields a null point or a null value.
        if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
            KpiSeries series = null;
            KpiPoint point = null;
            KpiValue value = null;
            if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
                series = kpiSection.getSeriesList().get(selectedSeriesIndex);
            }
            if (series != null) {
                if (selectedPointIndex >= 0 && selectedPointIndex < kpiSection.getPoints().size()) {
                    point = kpiSection.getPoints().get(selectedPointIndex);
                }
                if (selectedPointIndex >= 0 && selectedPointIndex < series.getValues().size()) {
                    value = series.getValues().get(selectedPointIndex);
                }
            }
            updateHeader(series, point, value);
        }
    }

    @Override
    public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {
        selectedSeriesIndex = 0;
        // The bar series is always series 0, whatever data set index the chart reports.
        selectedPointIndex = barValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {
        //LINE серии идут после первой (BAR) серии
        selectedSeriesIndex = lineDataSetIndex + 1;
        // For example, a tap on line data set 1 at value 3 selects series 2 at point 3.
        selectedPointIndex = lineValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onXValueChanged(int xValue) {
        // An x-axis change keeps the current series, whether bar or line, and moves only the
        // point.
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
