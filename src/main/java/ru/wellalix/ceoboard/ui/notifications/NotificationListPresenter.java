/*
 * Drives the notification list screen. It loads sent notifications, the notification list and the
 * notification groups from the app's data manager, then pushes them to the attached
 * NotificationView. A load runs as getData, then, once list data arrives, setNotificationGroups,
 * which shows the groups and the list together and ends the loading state. A preselected entity id
 * forces fresh loads until a notification with that id is found and then either opened or held
 * until a view attaches. A registration made in the constructor reloads the list on
 * EventUpdateNotifications, and freeResources disposes that registration together with pending
 * read-flag requests.
 */
package ru.wellalix.ceoboard.ui.notifications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.events.EventUpdateNotifications;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class NotificationListPresenter extends BasePresenter<NotificationView> {

    /**
     * Holds the update-event registration and the read-flag requests; it is disposed only in
     * freeResources, and RxJava disposes anything added after that at once.
     */
    private CompositeDisposable subscription = new CompositeDisposable();
    /**
     * Keeps the caller's value from the latest getData; the groups load receives it even when a
     * preselected id forced the other loads.
     */
    private boolean update = false;

    private int newItems = 0;
    private List<Notification> listNotification = new ArrayList<>();
    /**
     * Spinner position from setItemSpinner; 3 is the key of the outgoing label and makes
     * deleteNotification skip the delete.
     */
    private int selectItemSpinner = 0;

    /**
     * Keys 0 to 4 are spinner positions; key 4 has an empty label, and for that position the
     * adapter's setFilterByPosition keeps its current filter.
     */
    private HashMap<Integer, String> mItemsSpinner = new HashMap<>();
    /**
     * While this is non-null, every getData forces fresh loads; it is cleared once a matching
     * notification is opened or queued.
     */
    private String mPreselectedEntityId;
    //если пуш прилетел до создания View. тогда сохраняем сюда нотификейшн, чтобы открыть его на экране
    private Notification mNotificationToOpen;

    public void addNotificationClicked() {
        mView.openNotificationCreation();
    }

    public NotificationListPresenter() {
        mItemsSpinner.put(0, MyApp.getApp().getString(R.string.notification_list_all));
        mItemsSpinner.put(1, MyApp.getApp().getString(R.string.notification_list_unread));
        mItemsSpinner.put(2, MyApp.getApp().getString(R.string.notification_list_important));
        mItemsSpinner.put(3, MyApp.getApp().getString(R.string.notification_list_outgoing));
        mItemsSpinner.put(4, "");


        // Any EventUpdateNotifications from the data manager triggers a reload that is not forced;
        // other events are ignored.
        MyApp.getApp().getDataManager().registerSubscription(subscription, event -> {
            if (event instanceof EventUpdateNotifications) {
                getData(false);
            }
        });
    }

    public NotificationListPresenter(String preselectedEntityId) {
        this();
        mPreselectedEntityId = preselectedEntityId;
    }

    @Override
    public void setView(NotificationView view) {
        super.setView(view);
        // Replays a notification that setNotificationGroups queued while no view was attached,
        // then clears it so that it opens only once.
        if (view != null && mNotificationToOpen != null) {
            onNotificationClick(mNotificationToOpen);
            mNotificationToOpen = null;
        }
    }

    public HashMap<Integer, String> getmItemsSpinner() {
        return mItemsSpinner;
    }

    public void getData(boolean update) {
        // This is stored before the override below, so the groups load gets the caller's flag; for
        // example, getData(false) with a preselected id forces the next two loads but not the
        // groups load.
        this.update = update;
        //если ожидается открытие конкретного нотификейшна, список загружается принудительно
        if (mPreselectedEntityId != null) update = true;
        getNotificationCreated(update);

        // An emission that only carries a loading state turns loading on through parserEntity and
        // is then dropped by the filter. A data emission replaces listNotification and starts the
        // groups load. The error callback offers a retry that forces a reload.
        MyApp.getApp().getDataManager().getNotifications(update)
                .doOnNext(this::parserEntity)
                .filter(EntityData::isData)
                .map(entityData -> entityData.listEntity)
                .subscribe(
                        notifications -> {
                            listNotification = notifications;
                            setNotificationGroups(this.update);
                        },
                        throwable -> {
                            if (mView != null) {
                                mView.showError(Utils.getErrorMessageThrowable(throwable),
                                        click -> getData(true));
                            }
                        });
    }

    private void parserEntity(EntityData<Notification> entityData) {
        // Only an emission that is loading and has no data shows the loading state;
        // setNotificationGroups switches it off again.
        if (!entityData.isData() && entityData.isLoading) {
            if (mView != null) {
                mView.setLoading(true);
            }
        }
    }

    public void getNotificationCreated(boolean update) {
        // Failures are only logged, so the list still loads when sent notifications can't be
        // fetched.
        MyApp.getApp().getDataManager().getAndSendNotificationsCreates(update)
                .subscribe(strings -> {
                            if (mView != null) {
                                mView.setNotificationCreated(strings);
                            }
                        },
                        e -> {
                            Utils.logException(this, e);
                        });
    }

    public void setNotificationGroups(boolean update) {
        // Runs after each arrival of list data. On success it pushes the groups first, then the
        // stored list, then ends loading.
        MyApp.getApp().getDataManager().getNotificationGroups(update)
                .subscribe(strings -> {
                            if (mView != null) {
                                mView.setNotificationGroups(strings);
                                mView.showNotifications(listNotification);
                                mView.setLoading(false);
                            }

                            //если ожидаем открыть конкретный нотификейшн и его ID совпадает со списком,
                            //открываем
                            if (mPreselectedEntityId != null) {
                                // The first notification whose id equals the preselected id is
                                // opened, or queued for setView when no view is attached. If none
                                // matches, the id stays set and later loads stay forced.
                                for (Notification n : listNotification) {
                                    if (n.getId().equals(mPreselectedEntityId)) {
                                        if (mView != null) {
                                            onNotificationClick(n);
                                        } else {
                                            mNotificationToOpen = n;
                                        }
                                        mPreselectedEntityId = null;
                                        return;
                                    }
                                }
                            }

                        },
                        e -> {
                            // Both the error message and the end of loading are skipped when no
                            // view is attached.
                            if (mView != null) {
                                mView.showError(Utils.getErrorMessageThrowable(e));
                            }
                            if (mView != null) {
                                mView.setLoading(false);
                            }
                        });

    }

    @Override
    public void freeResources() {
        super.freeResources();
        // Disposing the composite ends the update-event registration and any pending read-flag
        // requests.
        if (subscription != null) subscription.dispose();
    }

    public void notificationSetRead(Notification notification, boolean invertFlag) {
        // The request runs on an io thread and reports on the main thread. On success the list
        // reloads without forcing; on failure the view is asked to restore the item and the error
        // is logged.
        subscription.add(
                MyApp.getApp().getDataManager()
                        .notificationRead(notification, invertFlag)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                r -> getData(false),
                                error -> {
                                    mView.updateNotificationError(notification);
                                    Utils.logException(this, error);
                                }));
    }


    /**
     * Loading is switched on first and switched off on every path: offline, outgoing tab, success
     * and failure. The delete flag is passed to the data manager unchanged.
     */
    public void deleteNotification(boolean delete) {
        mView.setLoading(true);
        if (!isNetworkOnline()) {
            mView.showError(MyApp.getApp().getString(R.string.no_connection));
             mView.setLoading(false);
        } else {
            // Position 3 is the outgoing tab, where nothing is deleted.
            if (selectItemSpinner != 3) {
                MyApp.getApp().getDataManager().deleteNotifications(delete)
                        .subscribe(r -> {
                            if (mView != null) {
                                mView.setLoading(false);
                            }
                        }, e -> {
                            if (mView != null) {
                                mView.setLoading(false);
                            }
                            if (mView != null) {
                                mView.showError(MyApp.getApp().getString(R.string.notification_list_no_connection));
                            }
                        });
            } else {
                mView.setLoading(false);
            }
        }
    }

    /**
     * Checks the network with index 0, then the one with index 1, and returns true if either is
     * CONNECTED; any exception, such as a null service, yields false.
     */
    private static boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(0);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(1);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    public void getSearchData() {

    }

    public void searchFilter(String idType, String typeItem) {

    }

    public void setItemSpinner(int item) {
        selectItemSpinner = item;
    }

    public void onNotificationClick(Notification data) {
        // Ignored when no view is attached; setView replays a queued notification instead.
        if (mView != null) {
            mView.openNotification(data);
        }
    }
}
