/*
 * Records a touch on a chart: the screen point plus the element offset and point index that were
 * hit, each changeable through a setter.
 */
package ru.wellalix.mmchartlibrary.chart.model;

import android.graphics.Point;

public class TouchPoint {
    private Point point;
    private int elementPosition;    // позиция элемента, по которому нажали (смещение)
    private int doteNumber;    // номер точки графика, по которой нажали (индекс)

    /**
     * The Point is stored by reference, so later changes to the passed object show through
     * getPoint.
     */
    public TouchPoint(Point point, int elementPosition, int doteNumber) {
        this.point = point;
        this.elementPosition = elementPosition;
        this.doteNumber = doteNumber;
    }

    public Point getPoint() {
        return point;
    }

    public int getElementPosition() {
        return elementPosition;
    }


    public int getDoteNumber() {
        return doteNumber;
    }


    public void setPoint(Point point) {
        this.point = point;
    }

    public void setElementPosition(int elementPosition) {
        this.elementPosition = elementPosition;
    }


    public void setDoteNumber(int doteNumber) {
        this.doteNumber = doteNumber;
    }

}
