/*
 * Holds the selection state for the people picker and sits between the data manager and a
 * PeopleSelectView. Calling setView with a view restores the chips and loads frequent contacts.
 * requestData loads every person from the database and flags the selected ones, and each toggle or
 * filter reloads that list. Accepting posts an EventOrderPeoplesSelected on the Otto bus with the
 * selected ids and the token, and records those ids as used contacts. The bus registration made in
 * the constructor and all subscriptions are released in freeResources.
 */
package ru.wellalix.ceoboard.ui.peoples.people_select;

import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.repositories.FrequentlyUsedContactRepository;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.events.EventOrderPeoplesSelected;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class PeopleSelectPresenter extends BasePresenter<PeopleSelectView> {

    /**
     * The same limit goes to the repository query and to the adapter.
     */
    private final long MAX_FREQUENTLY_USED_CONTACTS_TO_SHOW = 4;
    private final Bus bus;
    private String communicationToken;
    /**
     * The set is synchronized because handlePeoples reads it on an io thread while the main thread
     * toggles selections.
     */
    private Set<String> selectedIds = Collections.synchronizedSet(new HashSet<>());
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * This is kept apart from subscriptions so requestData can cancel pending list loads without
     * cancelling the chip and frequent-contact loads.
     */
    private CompositeDisposable dataSubscriptions = new CompositeDisposable();
    private FrequentlyUsedContactRepository frequentlyUsedContactRepository;
    private boolean mSingleChoice;

    /**
     * Registers on the Otto bus; freeResources must be called to unregister.
     */
    PeopleSelectPresenter(String communicationToken) {

        frequentlyUsedContactRepository = MyApp.getApp().getAccountManager().getCurrentAccount().getFrequentlyUsedContactRepository();

        this.communicationToken = communicationToken;
        bus = MyApp.getApp().getDataManager().getBus();
        bus.register(this);
    }

    /**
     * Preselected ids are only stored here; their chips appear once setView reloads them.
     */
    PeopleSelectPresenter(String communicationToken, List<String> preselectedIds) {
        this(communicationToken);
        selectedIds.addAll(preselectedIds);
    }

    /**
     * Turns each stored id into a chip by loading the matching people; adding an id that is
     * already in the set leaves the set unchanged.
     */
    private void reloadSelectedIds() {
        subscriptions.add(MyApp.getApp()
                .getDataManager()
                .getPeopleByIds(selectedIds)
                .subscribe(peoples -> {
                    for (People people : peoples) {
                        selectedIds.add(people.getId());
                        mView.addChip(people);
                    }
                }));
    }

    /**
     * Each attach of a new view rebuilds its chips and frequent contacts; passing null only
     * detaches.
     */
    @Override
    public void setView(PeopleSelectView view) {
        super.setView(view);
        if (view != null) {
            reloadSelectedIds();
            getFrequentUsedContacts();
        }
    }

    public void requestData() {
        // clear disposes any earlier load still running but, unlike dispose, keeps the container
        // usable, so only the newest list reaches the view.
        dataSubscriptions.clear();
        dataSubscriptions.add(MyApp.getApp().getDataManager().getListPeopleFromDB()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> handlePeoples(list), t -> handleError()));
    }

    private void getFrequentUsedContacts() {
        subscriptions.add(frequentlyUsedContactRepository
                .getFrequentlyUsedContacts(MAX_FREQUENTLY_USED_CONTACTS_TO_SHOW)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(frequentlyUsedContacts -> {
                    if (mView != null) {
                        mView.showFrequentlyUsedContacts(frequentlyUsedContacts, MAX_FREQUENTLY_USED_CONTACTS_TO_SHOW);
                    }
                }, t -> Utils.logException(this, t)));
    }

    /**
     * Each person is flagged when their id is in selectedIds (with ids {a, b}, only those two rows
     * come back selected), and the list then goes to the view on the main thread.
     */
    private void handlePeoples(List<People> peopleList) {
        dataSubscriptions.add(Observable.fromIterable(peopleList)
                .map(p -> {
                    p.setSelected(selectedIds.contains(p.getId()));
                    return p;
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (mView != null) {
                        mView.setPeopleList(list);
                    }
                }));
    }

    private void handleError() {
        if (mView != null) {
            mView.setLoading(false);
        }
    }

    /**
     * An unselected person is added, in single-choice mode only after all earlier ids and chips
     * are cleared; a selected person is removed. The list is then reloaded so the flags match the
     * set.
     */
    void peopleSelected(People people) {
        if (!selectedIds.contains(people.getId())) {
            if (mSingleChoice) {
                selectedIds.clear();
                mView.clearChips();
            }
            selectedIds.add(people.getId());
            mView.addChip(people);
        } else {
            selectedIds.remove(people.getId());
            mView.deleteChip(people);
        }
        requestData();
    }

    /**
     * The event receives the selectedIds set as it is, and the repository records a list copy of
     * the ids as used before the view closes.
     */
    void acceptSelectingPeople() {
        bus.post(new EventOrderPeoplesSelected(selectedIds, communicationToken));
        List<String> selectedIdsList = new ArrayList<>();
        selectedIdsList.addAll(selectedIds);
        frequentlyUsedContactRepository.useContacts(selectedIdsList);

        if (mView != null) {
            mView.close();
        }
    }

    /**
     * After dispose both containers stay disposed, and RxJava disposes anything added to them
     * later at once.
     */
    @Override
    public void freeResources() {
        super.freeResources();
        if (subscriptions != null && !subscriptions.isDisposed()) subscriptions.dispose();
        if (dataSubscriptions != null && !dataSubscriptions.isDisposed()) dataSubscriptions.dispose();
        bus.unregister(this);
    }

    /**
     * Drops the id without touching the chips, because the caller removes the chip; an unknown id
     * is ignored.
     */
    void peopleUnselected(String unselectedId) {
        selectedIds.remove(unselectedId);
        requestData();
    }

    void setSingleChoice(boolean singleChoice) {
        mSingleChoice = singleChoice;
    }

    void getSearchData() {
        MyApp.getApp().getDataManager()
                .additionallyHistory()
                .subscribe(list -> {
                    if (mView != null) {
                        mView.addListSearchHistory(list);
                    }
                });
    }

    /**
     * An empty id shows the full list again. Otherwise the matches are flattened into one list:
     * for a person-type item the first match is toggled as if tapped, and any other type, or no
     * match, shows the list with its count.
     */
    void searchFilter(String idType, String typeItem) {
        if (idType.isEmpty()) {
            requestData();
        } else {
            MyApp.getApp().getDataManager()
                    .filterPeoples(idType, typeItem)
                    .flatMap(Observable::fromIterable)
                    .toList()
                    .subscribe(list -> {
                        if (mView != null) {
                            if(!list.isEmpty() && People.ID_PEOPLE.equals(typeItem)) {
                                peopleSelected(list.get(0));
                            } else {
                                mView.displayListSearch(list);
                            }
                        }
                    });
        }
    }
}
