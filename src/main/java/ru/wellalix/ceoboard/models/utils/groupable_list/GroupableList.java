/*
 * Holds a copied item list next to its groups. Every group is handed the same items at
 * construction, so each group caches its own subset.
 */
package ru.wellalix.ceoboard.models.utils.groupable_list;

import java.util.ArrayList;
import java.util.List;

public class GroupableList<T, G extends Group<T>> {
    private List<T> mList;
    private List<G> mGroups;

    public GroupableList(List<T> items, List<G> groups) {
        // The copy keeps mList apart from later changes to the caller's list, but the groups still
        // receive the caller's original list.
        mList = new ArrayList<T>(items);
        mGroups = groups;

        for(G group : groups) {
            group.setItems(items);
        }
    }

    /**
     * Recomputes membership from mList on each call instead of reading the group's cached items.
     */
    public List<T> getItemsForGroup(Group<T> group) {
        List<T> result = new ArrayList<T>();
        for(T item : mList) {
            if (group.isItemBelongsToMe(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public List<G> getGroups() {
        return mGroups;
    }

    public List<T> getmList() {
        return mList;
    }

    public boolean isEmpty(){
        return (mList == null || mList.isEmpty());
    }
}
