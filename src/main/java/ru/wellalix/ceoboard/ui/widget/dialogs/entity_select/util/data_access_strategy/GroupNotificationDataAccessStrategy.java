/*
 * Fetches notification groups from the app's data manager and maps each emitted list into entity
 * view models with a factory created when the field is initialized.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy;

import io.reactivex.Observable;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModelFactory;

public class GroupNotificationDataAccessStrategy implements DataAccessStrategy {
    private final EntityViewModelFactory mFactory = new EntityViewModelFactory();

    @Override
    public Observable<List<EntityViewModel>> getEntityModels() {
        // The false flag is passed on to getNotificationGroups unchanged; the map step only
        // converts list values and leaves errors and completion as they are.
        Observable<List<NotificationGroup>> notificationGroups = MyApp.getApp()
                .getDataManager()
                .getNotificationGroups(false);
        return notificationGroups.map(mFactory::createFromNotificationGroups);
    }
}
