/*
 * Loads the elements of one dictionary from the app's data manager and turns them into entity view
 * models through a factory created per instance. The dictionary id is fixed at construction and
 * passed on each call to getEntityModels.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy;

import io.reactivex.Observable;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.DictionaryElement;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModelFactory;

public class DictionaryDataAccessStrategy implements DataAccessStrategy {
    private final EntityViewModelFactory viewModelFactory;
    private String dictionaryId;

    public DictionaryDataAccessStrategy(String dictionaryId) {
        this.dictionaryId = dictionaryId;
        viewModelFactory = new EntityViewModelFactory();
    }

    @Override
    public Observable<List<EntityViewModel>> getEntityModels() {
        Observable<List<DictionaryElement>> dictionary = MyApp.getApp().getDataManager().getDictionary(dictionaryId);
        // Each list the data manager emits becomes one list of view models; errors and completion
        // pass through the map unchanged.
        return dictionary.map(viewModelFactory::createFromDictElem);
    }
}
