/*
 * Keeps the drawer's unread badges current. setDrawer subscribes to the app's event bus and
 * triggers a first count. Each count runs EntityNotReadCountLoader on an io thread and hands the
 * map to showCounts on the main thread. All subscriptions sit in one CompositeDisposable, which is
 * cleared both by setDrawer and when the drawer layout detaches.
 */
package ru.wellalix.ceoboard.ui.menu;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.StringHolder;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.data.loaders.EntityNotReadCountLoader;
import ru.wellalix.ceoboard.models.events.EventEntityCountCheck;
import ru.wellalix.ceoboard.models.utils.Utils;

/**
 * Shows the unread counts of EntityNotReadCountLoader as drawer badges: once when the drawer is
 * set, then on each EventEntityCountCheck. Stops when the drawer layout leaves the window.
 */
public class DrawerController {

    private Drawer drawer;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void setDrawer(Drawer drawer) {
        // Drops the previous drawer's subscription and any count still loading, so results never
        // reach a replaced drawer.
        disposables.clear();
        this.drawer = drawer;
        if (drawer == null) {
            return;
        }
        View drawerLayout = drawer.getDrawerLayout();
        if (drawerLayout != null) {
            drawerLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    // clear keeps the container usable, so a later setDrawer can subscribe again.
                    disposables.clear();
                }
            });
        }

        DataManager dataManager = MyApp.getApp().getDataManager();
        // Without a data manager, neither the bus subscription nor the first count is made.
        if (dataManager == null) {
            return;
        }
        disposables.add(dataManager.getRxBusSingleton().toObserverable()
                .filter(event -> event instanceof EventEntityCountCheck)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> updateCounts(), t -> Utils.logException(MyApp.getApp(), t)));
        updateCounts();
    }

    private void updateCounts() {
        DataManager dataManager = MyApp.getApp().getDataManager();
        if (dataManager == null || dataManager.getDatabase() == null) {
            return;
        }
        // Each call adds one load, so several quick events run several loads, and the last one to
        // finish sets the badges.
        disposables.add(Observable.create(new EntityNotReadCountLoader(
                dataManager.getDatabase().getDatabaseHelper()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCounts, t -> Utils.logException(MyApp.getApp(), t)));
    }

    private void showCounts(Map<Long, Integer> counts) {
        if (drawer == null) {
            return;
        }
        for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
            // The unboxed identifier: a Long would pick getDrawerItem(Object tag), which finds nothing.
            if (drawer.getDrawerItem((long) entry.getKey()) == null) {
                // Identifiers that the loader counts but this drawer lacks, such as notifications
                // in an SMB list, are skipped.
                continue;
            }
            Integer count = entry.getValue();
            // A zero or null count gives null badge text. For example, {102: 3, 101: 0} shows 3 on
            // notifications and leaves tasks without a number.
            drawer.updateBadge(entry.getKey(),
                    new StringHolder(count != null && count > 0 ? String.valueOf(count) : null));
        }
    }
}
