/*
 * Fetches the list of divisions from the app's data manager and converts each emitted list into
 * entity view models with a factory made in the constructor.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy;

import io.reactivex.Observable;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModelFactory;

public class DivisionDataAccessStrategy implements DataAccessStrategy {
    private final EntityViewModelFactory mFactory;

    public DivisionDataAccessStrategy() {
        mFactory = new EntityViewModelFactory();
    }

    @Override
    public Observable<List<EntityViewModel>> getEntityModels() {
        Observable<List<Division>> listDivision = MyApp.getApp().getDataManager()
                .getListDivision();
        // Only list values are converted; errors and completion from the data manager's Observable
        // pass through the map as they are.
        return listDivision.map(mFactory::createFromDivisions);
    }
}
