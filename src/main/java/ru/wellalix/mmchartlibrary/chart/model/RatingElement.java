/*
 * Plain data holder for one rating row: an integer dev, a name, last and current values, and a
 * growth index, all read and written through accessors.
 */
package ru.wellalix.mmchartlibrary.chart.model;

public class RatingElement {
    private int dev;
    private String name;
    private double valueLast;
    private double valueNow;
    private double index;   //индекс роста

    /**
     * Fields start at zero and null; callers fill them through the setters.
     */
    public RatingElement() {
        //default constructor
    }

    /**
     * This all-field constructor is private, so only code inside this class can call it.
     */
    private RatingElement(int dev, String name, double valueLast, double valueNow, double index) {
        this.dev = dev;
        this.name = name;
        this.valueLast = valueLast;
        this.valueNow = valueNow;
        this.index = index;
    }

    public int getDev() {
        return dev;
    }

    public void setDev(int dev) {
        this.dev = dev;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValueLast() {
        return valueLast;
    }

    public void setValueLast(double valueLast) {
        this.valueLast = valueLast;
    }

    public double getValueNow() {
        return valueNow;
    }

    public void setValueNow(double valueNow) {
        this.valueNow = valueNow;
    }

    public double getIndex() {
        return index;
    }

    public void setIndex(double index) {
        this.index = index;
    }
}
