/*
 * Contract for a named bucket that setItems fills using the two per-item predicates; the other
 * getters report that result.
 */
package ru.wellalix.ceoboard.models.utils.groupable_list;

import java.util.List;

public interface Group<T> {
    boolean isItemBelongsToMe(T item);
    boolean isItemNew(T item);
    boolean isNew();
    String getName();
    int getCount();
    void setItems(List<T> items);
    List<T> getItems();
}
