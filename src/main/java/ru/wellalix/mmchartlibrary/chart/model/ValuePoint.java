/*
 * One data value for a chart, with display options per point: an optional line color and an extra
 * bottom color, a marker shape and size, a series number for charts with several data sets, and
 * flags for showing the marker and the value label.
 */
package ru.wellalix.mmchartlibrary.chart.model;

public class ValuePoint {
    private double value;
    /**
     * Boxed so that null can mean no color was given; the single-value constructor leaves both
     * colors null.
     */
    private Integer color;
    private Integer bottomColor;
    private boolean showPoint;
    private PointType pointType = PointType.BULLET;
    /**
     * Markers default to size 5 with the BULLET shape.
     */
    private int pointSize = 5;
    /**
     * Stays 0 unless the series constructor sets it; no setter exists.
     */
    private int numberInSeries;
    private boolean showValue;

    /**
     * просто точка
     *
     * @param doubleValue значение
     */
    public ValuePoint(double doubleValue) {
        this.value = doubleValue;
    }

    /**
     * точка с цветом графика
     *
     * @param doubleValue значение
     * @param color       цвет графика
     */
    public ValuePoint(double doubleValue, Integer color) {
        this.value = doubleValue;
        this.color = color;
    }

    /**
     * точка с цветом графика
     *
     * @param doubleValue
     * @param color
     * @param bottomColor дополнительный цвет
     */
    public ValuePoint(double doubleValue, Integer color, Integer bottomColor) {
        this.value = doubleValue;
        this.color = color;
        this.bottomColor = bottomColor;
    }

    /**
     * точка с цветом графика и номером серии. используется в графиках, где используется более
     * одного набора данных
     *
     * @param doubleValue
     * @param color
     * @param numberInSeries
     */
    public ValuePoint(double doubleValue, int color, int numberInSeries) {
        // Primitive int arguments select this overload over the (double, Integer, Integer) one,
        // while boxed Integer arguments select that one. So ValuePoint(1, 5, 2) sets a series
        // number, but two Integer objects set bottomColor. The int color is boxed to reach the
        // two-argument constructor.
        this(doubleValue, color);
        this.numberInSeries = numberInSeries;
    }

    public double getValue() {
        return value;
    }

    /**
     * Narrowing to float can lose precision for large or finely grained values.
     */
    public float getValueFloat() {
        return (float) value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public boolean isShowPoint() {
        return showPoint;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }


    public PointType getPointType() {
        return pointType;
    }


    public void setPointType(PointType pointType) {
        this.pointType = pointType;
    }


    public int getPointSize() {
        return pointSize;
    }


    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public int getNumberInSeries() {
        return numberInSeries;
    }

    public boolean isShowValue() {
        return showValue;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public Integer getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(Integer bottomColor) {
        this.bottomColor = bottomColor;
    }

    /**
     * Marker styles; points default to BULLET.
     */
    public enum PointType {
        NOT_USED, BULLET, BAGEL
    }
}
