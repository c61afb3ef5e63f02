/*
 * Fetches the group list from the app's data manager and turns each emitted list into entity view
 * models through a factory made in the constructor.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy;

import io.reactivex.Observable;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModelFactory;

public class GroupDataAccessStrategy implements DataAccessStrategy {
    private final EntityViewModelFactory mFactory;

    public GroupDataAccessStrategy() {
        mFactory = new EntityViewModelFactory();
    }

    @Override
    public Observable<List<EntityViewModel>> getEntityModels() {
        // A new Observable is requested from the data manager on every call rather than kept in a
        // field.
        Observable<List<Group>> listGroup = MyApp.getApp().getDataManager()
                .getListGroup();
        return listGroup.map(mFactory::createFromGroups);
    }
}
