package ru.wellalix.ceoboard.ui.reports.rating;

/**
 * One row of the rating chapter filter, shown by its name.
 */
public class RatingFilterItem {

    private String name;

    public RatingFilterItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
