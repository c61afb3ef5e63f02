/*
 * One row of chart table data, built through one of two constructors. The first sets xTitle and a
 * nullable sortType; the second sets a double value. Fields the chosen constructor skips keep
 * their defaults: xTitle and sortType stay null, value stays 0.0. Only sortType can change after
 * construction.
 */
package ru.wellalix.ceoboard.models.entity.charts;

public class TableRowData {

    public TableRowData(int index, String title, String xTitle, Integer sortType){
        this.index = index;
        this.title = title;
        this.xTitle = xTitle;
        this.sortType = sortType;
    }

    public TableRowData(int index, String title, double value){
        this.index = index;
        this.title = title;
        this.value = value;
    }

    private int index;
    private String title;
    private String xTitle;
    private double value;
    /**
     * Boxed so it can be null, which it is whenever the value constructor is used.
     */
    private Integer sortType;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getxTitle() {
        return xTitle;
    }

    public double getValue() {
        return value;
    }

    public Integer getSortType() {
        return sortType;
    }

    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }
}
