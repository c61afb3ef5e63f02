package ru.wellalix.mmchartlibrary.util;

/**
 * Линейная функция
 * Y = intercept + X * slope
 */
public class LinearFunction {

    private float slope, intercept;

    private LinearFunction(float slope, float intercept) {
        this.slope = slope;
        this.intercept = intercept;
    }

    /**
     * Возвращает значение Y на лин. функции по заданному Х
     * @param x X на графике
     * @return Y
     */
    public float getY(float x) {
        return intercept + x * slope;
    }

    /**
     * Возвращает объект ЛФ, проходящей через точки (x1, y1) и (x2, y2)
     */
    public static LinearFunction getFunction(float x1, float y1, float x2, float y2) {
        // Equal x1 and x2 yield an infinite or NaN slope with no exception, since float division
        // by zero never throws.
        float slope = (y2 - y1) / (x2 - x1);
        // For points (0, 1) and (2, 5): slope 2, intercept 1.
        float intercept = y1 - x1 * slope;
        return new LinearFunction(slope, intercept);
    }
}
