/*
 * Immutable margins between the view edges and the plotting area; BaseRenderer subtracts them for
 * the area size and adds them to coordinates.
 */
package ru.wellalix.chart;

public class ChartOffset {
    final float leftChartOffset;
    final float topChartOffset;
    final float rightChartOffset;
    final float bottomChartOffset;


    public ChartOffset(float leftChartOffset, float topChartOffset, float rightChartOffset, float bottomChartOffset) {
        this.leftChartOffset = leftChartOffset;
        this.topChartOffset = topChartOffset;
        this.rightChartOffset = rightChartOffset;
        this.bottomChartOffset = bottomChartOffset;
    }
}
