/*
 * Single-method callback that is handed a value of type T.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list.search;

public interface DataWaiter<T> {
    void doWhenGetData(T data);
}
