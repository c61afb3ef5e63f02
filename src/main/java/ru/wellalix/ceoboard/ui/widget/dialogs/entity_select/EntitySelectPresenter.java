/*
 * Drives an entity selection dialog. It loads entities through a data access strategy chosen by
 * entity type, sorts them by title, pre-checks the given ids, tracks the checked set, filters by a
 * search query, and on accept sends the selection over the app's Rx bus with the communication
 * token. The setters for type, preselected ids, dictionary id, single-select flag and token need
 * to be called before getData, which validates the type and dictionary pair and picks the strategy
 * from them. The loaded list, search results and selection stay in the presenter, so a reattached
 * view gets the cached data and replayed check marks instead of a new load.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select;

import android.text.TextUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.events.entity_selected.EventEntitiesSelected;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityType;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy.DataAccessStrategy;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy.DictionaryDataAccessStrategy;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy.DivisionDataAccessStrategy;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy.GroupDataAccessStrategy;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy.GroupNotificationDataAccessStrategy;

import timber.log.Timber;

/***
 * Презентер для диалога выбора сущности
 */
public class EntitySelectPresenter extends BasePresenter<EntitySelectView> {
    /**
     * Chooses the strategy getData loads from; DICT additionally requires dictionaryId.
     */
    private EntityType entityType; // тип сущности, которую мы показываем
    /**
     * Matched against the loaded models' ids once, when the load completes; ids with no matching
     * model are ignored.
     */
    private ArrayList<String> preselectedIds; // список предвыбранных элементов
    /**
     * When true, each check replaces the selection and immediately accepts, which closes the
     * dialog.
     */
    private boolean singleSelect; // для сценария с единичным выбором
    private String dictionaryId; // id справочника

    /**
     * Holds the load subscription so freeResources can dispose it if the dialog closes before the
     * data arrives.
     */
    private CompositeDisposable mSubscription = new CompositeDisposable();
    /**
     * LinkedHashSet keeps check order, so the accepted result lists entities in the order they
     * were checked, and an equal model cannot be held twice.
     */
    private Set<EntityViewModel> mSelectedModels = new LinkedHashSet<>(); // список выбранных элементов

    /**
     * Passed unchanged into EventEntitiesSelected so the receiver can match the result to its
     * request.
     */
    private String mCommunicationToken; // токен для коммуникации при возврате результата

    /**
     * Null until the first load completes; getData treats it as a cache and searchQueryChanged
     * ignores input while it is null.
     */
    private List<EntityViewModel> mModels; // список всех сущностей
    /**
     * Set only by freeResources; once true, backPressed stops handling the key.
     */
    private boolean finished = false; // признак завершения работы диалога

    /**
     * Non-null only while a non-empty query is active; getData shows these instead of the full
     * list, e.g. when a view is attached mid-search.
     */
    private List<EntityViewModel> mSearchResults; // результаты поиска
    private String mSearchQuery; // значение поиска

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public void setPreselectedIds(ArrayList<String> preselectedIds) {
        this.preselectedIds = preselectedIds;
    }

    public void setDictionaryId(String dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    /**
     * Four outcomes: invalid configuration (error shown inside the check), active search shown as
     * is, first load started, or the cached list shown without reloading.
     */
    public void getData() {
        if (checkObjectInvariance()) {
            if (mSearchResults != null) {
                mView.showSearchResults(mSearchResults);
            } else if (mModels == null) {
                mSubscription.add(
                        getDataAccessStrategy()
                                .getEntityModels()
                                .map(entityViewModels -> {
                                    // String.compareTo is case-sensitive, so for example "Zeta"
                                    // sorts before "alpha".
                                    Collections.sort(entityViewModels, (model1, model2) -> model1.getTitle().compareTo(model2.getTitle()));
                                    return entityViewModels;
                                })
                                .subscribe(this::handleModels, throwable -> {
                                    Timber.d(throwable, "\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0441\u043f\u0438\u0441\u043a\u0430 \u0441\u0443\u0449\u043d\u043e\u0441\u0442\u0435\u0439");
                                    // The view gets a user-facing message built from the
                                    // throwable; mModels stays null, so a later getData call tries
                                    // the load again.
                                    mView.showError(Utils.getErrorMessageThrowable(throwable));
                                })
                );
            } else {
                updateView();
            }
        }
    }

    private void updateView() {
        mView.showEntityModels(mModels);
    }

    @Override
    public void setView(EntitySelectView baseView) {
        // Replays every selected model as checked so a newly attached view shows the selection
        // made before it was attached.
        super.setView(baseView);

        for (EntityViewModel model : mSelectedModels) {
            mView.entityChecked(model);
        }
    }

    private void handleModels(List<EntityViewModel> entityViewModels) {
        mModels = entityViewModels;
        // Preselection runs before the list is shown so the view receives the checked set together
        // with the models.
        selectPreselectedIds();
        updateView();
    }

    /**
     * Выбрать предвыбранные id
     */
    private void selectPreselectedIds() {
        // Only loaded models can become selected: preselected ids "1" and "5" with loaded ids "1",
        // "2" and "3" select only "1".
        if (preselectedIds != null) {
            for (EntityViewModel model : mModels) {
                if (preselectedIds.contains(model.getId())) {
                    mSelectedModels.add(model);
                }
            }

            // The whole set is pushed once, after matching, rather than one check per model.
            mView.setCheckedEntities(mSelectedModels);
        }
    }

    /**
     * Проверяем, что мы не забыли заполнить обязательные поля (для некоторых объектов)
     */
    private boolean checkObjectInvariance() {
        boolean valid = true;

        // Only DICT has a required field; every other type passes.
        if (entityType == EntityType.DICT && dictionaryId == null) {
            valid = false;
            if (mView != null) {
                mView.showError(MyApp.getApp().getString(R.string.entity_select_check_error_message));
            }
        }

        return valid;
    }

    /**
     * One strategy per supported type; any other type yields null.
     */
    private DataAccessStrategy getDataAccessStrategy() {
        if (entityType == EntityType.DICT) {
            return new DictionaryDataAccessStrategy(dictionaryId);
        } else if (entityType == EntityType.DIVISION) {
            return new DivisionDataAccessStrategy();
        } else if (entityType == EntityType.NOTIFICATION_GROUPS) {
            return new GroupNotificationDataAccessStrategy();
        } else if (entityType == EntityType.PEOPLE_GROUP) {
            return new GroupDataAccessStrategy();
        }
        return null;
    }

    /**
     * просто выбрать один объект
     */
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * Toggles the model: a selected model is removed and unchecked, anything else is added and
     * checked. In single-select mode the set is cleared first, so the model is always added and
     * then accepted, even if it was the one already selected.
     */
    public void entityChecked(EntityViewModel data) {
        if (singleSelect) {
            mSelectedModels.clear();
        }

        if (mSelectedModels.contains(data)) {
            mSelectedModels.remove(data);
            mView.entityUnchecked(data);
        } else {
            mSelectedModels.add(data);
            mView.entityChecked(data);
        }

        if (singleSelect) {
            acceptClicked();
        }
    }

    /**
     * Empty or null text restores the full list; otherwise the filtered list is stored and shown.
     */
    public void searchQueryChanged(String newText) {
        if (mModels != null) {
            mSearchQuery = newText;
            if (TextUtils.isEmpty(newText)) {
                clearSearchResults();
            } else {
                mSearchResults = filterEntites(newText);
                mView.showSearchResults(mSearchResults);
            }
        }
    }

    /**
     * Resetting the query to "" is what makes the next backPressed return false.
     */
    public void clearSearchResults() {
        if (mView != null) {
            mView.showEntityModels(mModels);
            mView.hideSearchResults();
        }
        mSearchResults = null;
        mSearchQuery = "";
    }

    /**
     * Case-insensitive substring match that keeps the sorted order: "an" matches "Ivan" and
     * "ANNA"; models with a null title never match.
     */
    private List<EntityViewModel> filterEntites(String newText) {
        List<EntityViewModel> result = new ArrayList<>();

        for (EntityViewModel model : mModels) {
            if (model.getTitle() != null &&
                    model.getTitle().toLowerCase().contains(newText.toLowerCase())) {
                result.add(model);
            }
        }

        return result;
    }

    /**
     * The event is sent even when nothing is selected, carrying an empty collection; closing and
     * freeing happen only if a view is attached.
     */
    public void acceptClicked() {
        // отправляем ивент через биус
        MyApp.getApp().getDataManager().getRxBusSingleton().send(
                new EventEntitiesSelected(mCommunicationToken, createEntitySelectedInfos()));

        if (mView != null) {
            mView.close();
            freeResources();
        }
    }

    private Collection<SelectedEntityInfo> createEntitySelectedInfos() {
        Collection<SelectedEntityInfo> result = new ArrayList<>();

        for (EntityViewModel model : mSelectedModels) {
            SelectedEntityInfo info = new SelectedEntityInfo(model.getId(),
                    model.getTitle(), model.getSubtitle(), new ArrayList<>());
            result.add(info);
        }

        return result;
    }

    public void setCommunicationToken(String communicationToken) {
        mCommunicationToken = communicationToken;
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (mSubscription != null) {
            mSubscription.dispose();
        }
        finished = true;
    }

    /**
     * Returns true only when the press was used to clear an active search; otherwise the caller
     * handles back as usual.
     */
    public boolean backPressed() {
        boolean handled = false;
        if (!finished) {
            if (!TextUtils.isEmpty(mSearchQuery)) {
                clearSearchResults();
                if (mView != null) {
                    mView.clearSearchView();
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Ids that are not in the current selection are ignored.
     */
    public void entityDeselected(String unselectedId) {
        EntityViewModel deselectedModel = getModelForId(unselectedId);
        if (deselectedModel != null) {
            mSelectedModels.remove(deselectedModel);
            mView.entityUnchecked(deselectedModel);
        }
    }

    /**
     * Searches only the selected set, not all models; TextUtils.equals also treats two null ids as
     * equal.
     */
    private EntityViewModel getModelForId(String unselectedId) {
        EntityViewModel model = null;
        for (EntityViewModel currentModel : mSelectedModels) {
            if (TextUtils.equals(currentModel.getId(), unselectedId)) {
                model = currentModel;
                break;
            }
        }
        return model;
    }
}
