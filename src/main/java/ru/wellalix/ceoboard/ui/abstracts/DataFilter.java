package ru.wellalix.ceoboard.ui.abstracts;

import java.util.List;

/**
 * Filter applied to a list of data
 */

public interface DataFilter<T> {
    /**
     * Filters data and returns new list
     * @param dataToFilter data to filter
     */
    List<T> filterData(List<T> dataToFilter);


    /**
     * Whether this filter may produce list containing duplicates
     */
    boolean mayHaveDuplicates();
}
