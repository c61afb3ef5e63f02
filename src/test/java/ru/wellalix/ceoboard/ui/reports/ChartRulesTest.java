package ru.wellalix.ceoboard.ui.reports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.BarEntry;
import ru.wellalix.chart.BarValue;
import ru.wellalix.chart.BaseRenderer;
import ru.wellalix.chart.ChartData;
import ru.wellalix.chart.ChartOffset;
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;

/** The value and scaling rules the report charts (KPI sections, dashboards, deal charts) draw by. */
public class ChartRulesTest {

    /** Exposes the axis scaling every BarLineChartView renderer uses. */
    private static final class Scale extends BaseRenderer {
        Scale() {
            super(100, 100, new ChartOffset(0, 0, 0, 0));
        }

        float[] of(float min, float max) {
            return calc(min, max);
        }

        @Override protected void draw(View chart, Canvas canvas) { }
        @Override protected void onDataChanged(ChartData data) { }
        @Override public boolean onClick(View chart, float x, float y) { return false; }
    }

    private static BarValue stack(float... values) {
        BarEntry[] entries = new BarEntry[values.length];
        for (int i = 0; i < values.length; i++) entries[i] = new BarEntry(values[i]);
        return new BarValue(Arrays.asList(entries));
    }

    private static LineDataSet line(float... values) {
        LineValue[] points = new LineValue[values.length];
        for (int i = 0; i < values.length; i++) points[i] = new LineValue(values[i]);
        return new LineDataSet(Arrays.asList(points));
    }

    @Test
    public void axisSnapsToRoundStepsAroundTheData() {
        Scale scale = new Scale();
        // range 90: step 10; the bottom snaps down, the top one half step above the next multiple
        assertArrayEquals(new float[]{10, 115}, scale.of(15, 105), 0.001f);
        // a top exactly on a step gets one more step
        assertArrayEquals(new float[]{10, 125}, scale.of(15, 110), 0.001f);
        // from zero: 10 % margin on each side
        assertArrayEquals(new float[]{-10, 110}, scale.of(0, 100), 0.001f);
        // leading digit above 2 → step 5·10^n (range 120 → step 50)
        assertArrayEquals(new float[]{0, 175}, scale.of(15, 135), 0.001f);
        // negative data: the bottom goes strictly below the minimum (range 90 → step 10)
        assertArrayEquals(new float[]{-30, 75}, scale.of(-20, 70), 0.001f);
    }

    @Test
    public void stacksLinesAndNaNGiveTheChartRange() {
        ChartData data = new ChartData(Arrays.asList("Янв", "Фев"));
        data.setBarDataSets(new BarDataSet(Arrays.asList(stack(3, -2, 5), stack(Float.NaN, 4))));
        data.setLineDataSets(line(2, Float.NaN, 11));
        // positive parts stack (3+5), the line's 11 is higher; NaN is skipped
        assertEquals(11, data.getMaxValue(), 0);
        // negative parts stack too
        assertEquals(-2, data.getMinValue(), 0);

        // flat data: the range starts at 0; tiny data: it reaches at least 1
        ChartData flat = new ChartData(Arrays.asList("a"));
        flat.setLineDataSets(line(1.5f, 1.5f));
        assertEquals(1.5f, flat.getMaxValue(), 0);
        assertEquals(0, flat.getMinValue(), 0);
        ChartData tiny = new ChartData(Arrays.asList("a"));
        tiny.setLineDataSets(line(0.2f, 0.5f));
        assertEquals(1, tiny.getMaxValue(), 0);
        assertEquals(0.2f, tiny.getMinValue(), 0.0001f);
        // no sets at all
        ChartData none = new ChartData(Arrays.asList("a"));
        assertEquals(0, none.getMinValue(), 0);
        assertTrue(none.getMinValue() < none.getMaxValue());
    }

    @Test
    public void selectedValueIsTheStackTopOfTheSameSignAndSelectionWalksTheSets() {
        ChartData data = new ChartData(Arrays.asList("Янв"));
        data.setBarDataSets(new BarDataSet(Arrays.asList(stack(3, -2, 4))), new BarDataSet(Arrays.asList(stack(1))));
        data.setLineDataSets(line(6));

        assertTrue(Float.isNaN(data.getSelectedValue()));
        data.applySelection(ChartData.SELECTED_BAR, 0, 0, 2);
        assertEquals(7, data.getSelectedValue(), 0);
        data.applySelection(ChartData.SELECTED_BAR, 0, 0, 1);
        assertEquals(-2, data.getSelectedValue(), 0);
        // an index past the end selects nothing
        data.applySelection(ChartData.SELECTED_BAR, 0, 5, 0);
        assertTrue(Float.isNaN(data.getSelectedValue()));

        data.applySelection(ChartData.SELECTED_BAR, 1, 0, 0);
        data.selectNextSet(); // past the last bar set → the line sets
        assertEquals(6, data.getSelectedValue(), 0);
        data.selectNextSet(); // past the last line set → back to the bars
        assertEquals(3, data.getSelectedValue(), 0);
    }
}
