package ru.wellalix.ceoboard.ui.notifications;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;

/**
 * Builds the notification filter list in a fixed order: all, unread, important, outgoing, a
 * section header, then one item per group.
 */
public class SpinnerAdapterNew extends FilterAdapter {

    List<FilterItem> items = new ArrayList<>();
    private List<Notification> notifications = new ArrayList<>();
    private List<NotificationCreate> notificationCreated = new ArrayList<>();
    private List<NotificationGroup> notificationGroups;


    public SpinnerAdapterNew(BaseAdapter.OnItemClickListener<FilterItem> listener) {
        super(listener);
    }


    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
        setupNotificationsInSpinner();
    }

    public void setNotificationCreated(List<NotificationCreate> notificationCreated) {
        this.notificationCreated = notificationCreated;
        setupNotificationsInSpinner();
    }

    public void setNotificationGroups(List<NotificationGroup> notificationGroups) {
        this.notificationGroups = notificationGroups;
        setupNotificationsInSpinner();
    }

    /**
     * Every setter calls this and recomputes all items from the current fields, so any field may
     * still hold its initial value when this runs.
     */
    public void setupNotificationsInSpinner() {
        getFinalList().subscribe(this::setList);
    }

    private Single<FilterItem> displayAllItems() {
        return Observable.fromIterable(notifications)
                .toList()
                .map(list -> {
                    FilterItem allItem = new FilterItem(MyApp.getApp().getString(R.string.notification_list_filter_item_all));
                    allItem.setCount(list.size());
                    for (Notification n : list) {
                        if (!n.isRead()) {
                            allItem.setIsNew(true);
                        }
                    }
                    return allItem;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other items, this one sets isNew both ways: true only when at least one unread
     * notification exists.
     */
    private Single<FilterItem> displayOnlyNew() {
        return Observable.fromIterable(notifications)
                .filter(n -> !n.isRead())
                .toList()
                .map(list -> {
                    FilterItem newItem = new FilterItem(MyApp.getApp().getString(R.string.notification_list_filter_item_unread));
                    newItem.setCount(list.size());
                    if (list.size() != 0) newItem.setIsNew(true);
                    else newItem.setIsNew(false);
                    return newItem;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The importance match is case-insensitive and by substring, so "HIGH" and "High" both count.
     */
    private Single<FilterItem> displayHighImportance() {
        return Observable.fromIterable(notifications)
                .filter(n -> n.getImportance().toLowerCase().contains("high"))
                .toList()
                .map(list -> {
                    FilterItem impItem = new FilterItem(MyApp.getApp().getString(R.string.notification_list_filter_item_important));
                    impItem.setCount(list.size());
                    for (Notification n : list) {
                        if (!n.isRead()) {
                            impItem.setIsNew(true);
                        }
                    }
                    return impItem;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the count is set here; the outgoing item never gets an isNew flag.
     */
    private Single<FilterItem> displayOutbox() {
        return Observable.fromIterable(notificationCreated)
                .toList()
                .map(list -> {
                    FilterItem impItem = new FilterItem(MyApp.getApp().getString(R.string.notification_list_filter_item_outgoing));
                    impItem.setCount(list.size());
                    return impItem;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Header item shown before the group items
    private Single<FilterItem> displayEmptySection() {
        return Single.just(
                new FilterItem(MyApp.getApp().getString(R.string.notification_list_filter_item_sections)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With no groups set, or an empty list, this yields no items, but the section header is still
     * shown.
     */
    private Single<List<FilterItem>> displayItemsGroup() {
        return Observable.fromIterable(notifications)
                .toList()
                .map(list -> {
                    List<FilterItem> items = new ArrayList<>();
                    if (notificationGroups != null && notificationGroups.size() != 0) {
                        // One item is added per group, so items.get(i) always refers to the item
                        // for group i.
                        for (int i = 0; i < notificationGroups.size(); i++) {
                            NotificationGroup group = notificationGroups.get(i);
                            items.add(new FilterItem(group.getTitle()));
                            items.get(i).setUserData(group);
                            int count = 0;
                            // A notification counts toward every group whose id equals its group
                            // id; one matching no group is counted in no group item.
                            for (Notification n : list) {
                                if (n.getGroupId().equals(group.getId())) {
                                    count++;
                                }
                                if (!n.isRead() && n.getGroupId().equals(group.getId())) {
                                    items.get(i).setIsNew(true);
                                }
                            }
                            items.get(i).setCount(count);
                        }
                    }
                    return items;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * concat keeps the order above whichever source finishes first. For example, three groups give
     * 5 + 3 = 8 items.
     */
    private Single<List<FilterItem>> getFinalList() {
        return Observable.concat(
                Single.concat(displayAllItems(), displayOnlyNew(), displayHighImportance()).toObservable(),
                Single.concat(displayOutbox(), displayEmptySection()).toObservable(),
                displayItemsGroup().flatMapObservable(Observable::fromIterable))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
