/*
 * Narrows a list of notifications for one screen. Unless mayHaveDuplicates is true, it keeps the
 * items the subclass accepts through includeNotification, drops repeats first by equals and then
 * by id, sorts the rest in descending order of the text form of their dates, and flags only the
 * head as first in the list. The flag is written on the notification objects themselves, so the
 * caller's items change too.
 */
package ru.wellalix.ceoboard.ui.notifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.ui.abstracts.DataFilter;

public abstract class NotificationFilter implements DataFilter<Notification> {
    @Override
    public List<Notification> filterData(List<Notification> list) {
        // With true the input comes back untouched: no filtering, no sorting and no flag changes.
        if (mayHaveDuplicates()){
            return list;
        }
            List<Notification> outputList = new ArrayList<>();
            for (Notification notification : list) {
                if (includeNotification(notification) && !outputList.contains(notification)){
                    notification.setFirstInList(false);
                    outputList.add(notification);
                }
            }


        // Keyed by id, so distinct objects sharing an id collapse to the first one in list order.
        Map<String, Notification> readyList = new HashMap<>();
        for (Notification n : outputList) {
            for (int i = 0; i < outputList.size(); i++) {
                if (!(readyList.containsKey(n.getId()))) {
                    readyList.put(n.getId(), n);
                }
            }
        }
            List<Notification> outputList1 = new ArrayList<>();
            outputList1.addAll(readyList.values());

            for (Notification notification : outputList1) {
                notification.setFirstInList(false);
            }
            Collections.sort(outputList1, new Comparator<Notification>() {
                @Override
                public int compare(Notification lhs, Notification rhs) {
                    // Dates compare as text, largest first, so "b" sorts ahead of "a". The map
                    // gives no set order, so notifications with equal dates can end up in any
                    // order.
                    String date1 = String.valueOf(lhs.getDate());
                    String date2 = String.valueOf(rhs.getDate());
                    return date2.compareTo(date1);
                }
            });
            // An empty result gets no flag.
            if (outputList1.size() != 0) {
                outputList1.get(0).setFirstInList(true);
            }
            list = outputList1;

        return list;
    }

    @Override
    public boolean mayHaveDuplicates() {
        return false;
    }


    abstract boolean includeNotification(Notification item);
}
