/*
 * Loads employee lists for the list screen and reports them through PeopleListView. A list can be
 * all people from the local database, a server refresh, a text or type filter, or the members of
 * one group or division. typeList and id record the last list requested (0 all, 1 filter, 2 group,
 * 3 division), so retries and the favourite-change bus event reload the same list. Every callback
 * checks mView first, because the view may detach while a request is running.
 */
package ru.wellalix.ceoboard.ui.peoples;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.abstracts.EventSelectItem;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoPresenter;

/**
 * Презентер списка сотрудников
 */

public class PeopleListPresenter extends BasePresenter<PeopleListView> {
    private static final String TAG = PeopleListPresenter.class.getSimpleName();

    /**
     * Last list kind and its group or division id, written by each load method and read by
     * cheangeFavorite and the retry actions.
     */
    int typeList = 0;
    String id = "";


    /**
     * Reads all people from the database on the io scheduler and delivers them on the main thread.
     * Each success first calls displayNoData with true and no action. Only an empty list follows
     * up with false and a retry that reruns getData. The list is passed before
     * setRefreshFlag(false), so the fragment has it stored when progress ends.
     */
    public void getData() {
        typeList = 0;
        subscription = MyApp.getApp().getDataManager().getListPeopleFromDB()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listPeople -> {
                            if (mView != null)
                                mView.hideError();

                            if (mView != null)
                                mView.displayNoData(true, null, "");

                            if (mView != null && listPeople.size() == 0)
                                mView.displayNoData(false, v -> getData(), "");

                            if (mView != null)
                                mView.displayList(listPeople);

                            if (mView != null)
                                mView.setRefreshFlag(false);
                        },
                        throwable -> {
                            if (mView != null)
                                mView.showError(Utils.getErrorMessageThrowable(throwable), (v1) -> {
                                    getData();
                                });

                            if (mView != null)
                                mView.setRefreshFlag(false);
                        }
                );
    }

    /**
     * Pulls fresh data from the server, then shows it by the requested kind. For 2 or 3 it chains
     * to getDataByGroup or getDataByDivision with the same id; otherwise the server's list is
     * displayed. E.g. upDate(3, "d1") stores typeList 3 and id "d1" and, once the server answers,
     * loads division d1. Retry actions reuse the stored fields.
     */
    public void upDate(int typeList, String id) {
        this.typeList = typeList;
        this.id = id;
        if (mView != null)
            mView.setRefreshFlag(true);
        subscription = MyApp.getApp().getDataManager().upDataFromServer(false)
                .subscribe(
                        listPeople -> {
                            if (mView != null) {
                                mView.hideError();
                                mView.displayNoData(true, null, "");
                                if (listPeople.size() == 0)
                                    mView.displayNoData(false, v -> {
                                        upDate(this.typeList, this.id);
                                    }, "");
                                if (typeList == 2)
                                    getDataByGroup(id);
                                else if (typeList == 3)
                                    getDataByDivision(id);
                                else mView.displayList(listPeople);

                                mView.setRefreshFlag(false);
                            }
                        },
                        throwable -> {
                            if (mView != null) {
                                mView.showError(Utils.getErrorMessageThrowable(throwable), v -> {
                                    upDate(this.typeList, this.id);
                                });
                            }
                            if (mView != null)
                                mView.setRefreshFlag(false);
                        });
    }

    /**
     * Marks the list as a filter result, so a later favourite change leaves it alone. Errors are
     * only printed, and the view gets no error message.
     */
    public void filterList(String search, String type) {
        if (mView != null)
            mView.setRefreshFlag(true);
        typeList = 1;
        subscription = MyApp.getApp().getDataManager().filterPeoples(search, type)
                .subscribe(list -> {
                            if (mView != null) {
                                mView.setRefreshFlag(false);
                                mView.displayList(list);
                            }

                        }
                        , e -> {
                            if (mView != null)
                                mView.setRefreshFlag(false);
                            e.printStackTrace();
                        });
    }

    /**
     * Loads one group's members and keeps the id for refreshes and favourite changes; on failure
     * the raw throwable message is shown with no retry action.
     */
    public void getDataByGroup(String id) {
        typeList = 2;
        this.id = id;
        if (mView != null)
            mView.setRefreshFlag(true);
        subscription = MyApp.getApp().getDataManager().getPeoplesByGroup(id)
                .subscribe(listPeople -> {
                            if (mView != null)
                                mView.displayList(listPeople);
                            if (mView != null)
                                mView.setRefreshFlag(false);
                        },
                        throwable -> {
                            if (mView != null)
                                mView.setRefreshFlag(false);
                            if (mView != null)
                                mView.showError(throwable.getMessage());
                        });
    }

    /**
     * Same flow as getDataByGroup, for one division.
     */
    public void getDataByDivision(String id) {
        typeList = 3;
        this.id = id;
        if (mView != null)
            mView.setRefreshFlag(true);
        subscription = MyApp.getApp().getDataManager().getPeoplesByDivision(id)
                .subscribe(listPeople -> {
                            if (mView != null)
                                mView.displayList(listPeople);
                            if (mView != null)
                                mView.setRefreshFlag(false);
                        },
                        throwable -> {
                            if (mView != null)
                                mView.setRefreshFlag(false);
                            if (mView != null)
                                mView.showError(throwable.getMessage());
                        });
    }

    /**
     * When a person's card changes, reloads the current list by typeList; filter results (1) are
     * left as they are.
     */
    @Subscribe
    public void cheangeFavorite(PeopleInfoPresenter.EvaentCardInfo object) {

        if (typeList == 0)
            getData();
        else if (typeList == 2) {
            getDataByGroup(id);
        } else if (typeList == 3) {
            getDataByDivision(id);
        }
    }

    /**
     * Passes the id carried by the selection event to the view's selectItem.
     */
    @Subscribe
    public void cheangeSelectItem(EventSelectItem eventSelectItem) {
        if (mView != null)
            mView.selectItem(eventSelectItem.getIdSelectedItem());
    }

    @Override
    public void setView(PeopleListView view) {
        // Pushes the SMB flag on each attach; a null view is skipped.
        // The bus handlers below follow the view: registered on attach, unregistered on detach.
        if (view != null && mView == null) MyApp.getApp().getDataManager().getBus().register(this);
        else if (view == null && mView != null) MyApp.getApp().getDataManager().getBus().unregister(this);
        // mView is compared before super.setView replaces it. Registration therefore changes only
        // on a null-to-view or view-to-null transition, and replacing one view by another keeps a
        // single registration.
        super.setView(view);

        if (mView != null)
            mView.setSmbState(MyApp.getApp().isSmbConfiguration());

    }
}
