/*
 * Turns the stream of search texts into ordered contact suggestions for the attached view. Text
 * enters a BehaviorSubject that starts at ""; while a view is attached, each text is looked up
 * through the data manager on a background thread. The returned groups are merged so that groups
 * of the requested first type come first, and the result is delivered to updateSuggestions on the
 * main thread. setView(null) disposes the subscription and a new view restarts it, and the subject
 * replays the latest text to that view.
 */
package ru.wellalix.ceoboard.ui.searchcontacts;

import com.lapism.searchview.view.SearchView;
import com.squareup.otto.Subscribe;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.repositories.ReportShareDataRepository;
import ru.wellalix.ceoboard.models.database.ContactSearchResult;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.abstracts.EventSelectItem;

import timber.log.Timber;

public class SearchContactsPresenter extends BasePresenter<SearchContactsListView> implements SearchView.OnQueryTextListener {

    private static final String TAG = SearchContactsPresenter.class.getSimpleName();

    private ReportShareDataRepository reportShareDataRepository;

    /**
     * Starting with "" means every new subscription emits at once, so an attached view gets
     * suggestions before any typing.
     */
    private BehaviorSubject<String> searchTextSubject = BehaviorSubject.createDefault("");

    private Disposable searchTextSubscription;

    private String firstItemType;

    private boolean onlyPeopleAndGroups;

    public SearchContactsPresenter(String firstItemType, boolean onlyPeopleAndGroups){
        reportShareDataRepository = MyApp.getApp().getAccountManager().getCurrentAccount().getReportShareDataRepository();
        this.firstItemType = firstItemType;
        this.onlyPeopleAndGroups = onlyPeopleAndGroups;
    }

    /**
     * Forwards the selected id to the view, if one is attached.
     */
    @Subscribe
    public void changeSelectItem(EventSelectItem eventSelectItem) {
        if (mView != null) {
            mView.selectItem(eventSelectItem.getIdSelectedItem());
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchTextSubject.onNext(newText);
        return false;
    }

    @Override
    public void setView(SearchContactsListView peopleListView){
        super.setView(peopleListView);

        if (peopleListView == null) {
            unsubscribe();
        } else {
            subscribeSearchText();
        }
    }

    public void addContact(ContactSearchResult contactSearchResult){
        reportShareDataRepository.addContactToList(contactSearchResult);
    }

    private void subscribeSearchText() {
        // Guards against a second subscription when setView is called again with a non-null view.
        if (searchTextSubscription == null || searchTextSubscription.isDisposed()) {

            Scheduler searchIOScheduler = Schedulers.newThread();
            searchTextSubscription = searchTextSubject
                    .toFlowable(BackpressureStrategy.LATEST)
                    .flatMapMaybe(searchText -> MyApp.getApp().getDataManager().getSuggestionsBySearchText(searchText, onlyPeopleAndGroups)
                            .doOnError(error -> Timber.e(error, "subscribeSearchText"))
                            .toMaybe()
                            .onErrorComplete())
                    .map(lists -> {
                        List<ContactSearchResult> searchResults = new ArrayList<>();

                        // The element at index 1 decides a group's type, and groups of 0 or 1
                        // elements are dropped. Example: with firstItemType as the person type,
                        // groups [a, g1] (group), [b, p1] (person) and [c] give [b, p1, a, g1]. A
                        // later matching group is inserted ahead of an earlier one.
                        for (List<ContactSearchResult> list : lists) {
                            // списки с элементом нужного типа ставятся в начало
                            if (list.size() > 1) {
                                if (firstItemType.equals(list.get(1).getItemType())){
                                    searchResults.addAll(0, list);
                                } else {
                                    searchResults.addAll(list);
                                }

                            }
                        }

                        return searchResults;
                    })
                    .subscribeOn(searchIOScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(suggestionList -> {
                        // The view may have been detached while the lookup was running.
                        if (mView != null) {
                            mView.updateSuggestions(suggestionList);
                        }
                    }, error -> Timber.e(error, "subscribeSearchText"));
        }
    }

    /**
     * Only the subscription is disposed; the subject keeps its last text for the next subscribe.
     */
    private void unsubscribe() {
        if (searchTextSubscription != null && !searchTextSubscription.isDisposed()) {
            searchTextSubscription.dispose();
        }
    }

}
