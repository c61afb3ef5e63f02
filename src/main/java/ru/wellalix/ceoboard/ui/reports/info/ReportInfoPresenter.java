/*
 * Loads a report and the author, chief and division it refers to, caches each result and pushes it
 * to whatever ReportInfoView is attached. getData fetches the report, and each successful result
 * starts three independent lookups for author, chief and division. setView replays the cached
 * values, so a view attached late still gets everything loaded so far. The constructor registers
 * for data manager events and reloads on EventLoadPeoples. freeResources disposes that
 * registration.
 */
package ru.wellalix.ceoboard.ui.reports.info;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.ReportInfoProvider;
import ru.wellalix.ceoboard.models.events.EventLoadPeoples;

import timber.log.Timber;

public class ReportInfoPresenter {

    private ReportInfoProvider mReport;
    private People mAuthor;
    private People mChief;
    private Division mDivision;
    /**
     * This is the disposable handed to the data manager's event registration; freeResources
     * disposes it.
     */
    private CompositeDisposable subscription = new CompositeDisposable();
    private ReportInfoView view;
    private String reportId;
    private boolean isTrend;

    public ReportInfoPresenter(String reportId, boolean isTrend) {
        this.reportId = reportId;
        this.isTrend = isTrend;

        MyApp.getApp().getDataManager().registerSubscription(subscription, event -> {
            if (event instanceof EventLoadPeoples) getData();
        });
    }

    /**
     * Trend reports come from the current account's monitor repository. Other reports come from
     * the data manager stream, taking its first emission or failing if it emits none. Both are
     * cast to ReportInfoProvider so the rest of the code treats them alike. The load runs on the
     * io scheduler, results are handled on the main thread, and errors are swallowed.
     */
    public void getData() {
            (isTrend ? MyApp.getApp().getAccountManager().getCurrentAccount()
                    .getMonitorRepository().getMonitorReport(reportId).cast(ReportInfoProvider.class) :
                    MyApp.getApp().getDataManager().getReport(reportId).firstOrError().cast(ReportInfoProvider.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(report -> {
                    // Each result replaces the cached report and reruns all three lookups. The
                    // view check covers loads that finish before setView attaches a view.
                    if (report != null) {
                        mReport = report;
                        if (view != null) {
                            view.setTitle(report.getTitle());
                            view.setDescription(report.getDescription());
                            view.setUpdated(report.getUpdatedAt());
                        }

                        getAuthor(report);

                        getChief(report);

                        getDivision(report);
                    }
                }, error -> {
                });
    }

    /**
     * Looks up the author by the id stored on the report and caches the person for onClickAuthor
     * and setView before showing the name and photo. A failure leaves the view as it was.
     */
    private void getAuthor(ReportInfoProvider report) {
        MyApp.getApp().getDataManager().getPeopleById(report.getAuthor()).subscribe(people -> {
                    if (people != null) {
                        mAuthor = people;
                        if (view != null) {
                            view.setAuthor(people.getName(), people.getPhoto());
                        }
                    }
                }, error -> {
                });
    }

    /**
     * Works the same as getAuthor, but uses the report's chief id and feeds onClickChief.
     */
    private void getChief(ReportInfoProvider report) {
        MyApp.getApp().getDataManager().getPeopleById(report.getChief()).subscribe(people -> {
                    if (people != null) {
                        mChief = people;
                        if (view != null) {
                            view.setChief(people.getName(), people.getPhoto());
                        }
                    }
                }, error -> {
                });
    }

    /**
     * Resolves the report's division id and shows the division title in the department field.
     */
    private void getDivision(ReportInfoProvider report) {
        MyApp.getApp().getDataManager().getDivisionById(report.getDivision()).subscribe(division -> {
                    if (division != null) {
                        mDivision = division;
                        if (view != null) {
                            view.setDivision(division.getTitle());
                        }
                    }
                }, error -> {
                });
    }

    /**
     * Attaching replays every cached value already loaded, in the order getData delivers them.
     * Passing null just detaches the view.
     */
    public void setView(ReportInfoView view) {
        this.view = view;
        if (view != null) {
            Timber.d("mReport " + mReport + " mAuthor " + mAuthor + " mChief " + mChief + " mDivision " + mDivision);
            if (mReport != null) {
                view.setTitle(mReport.getTitle());
                view.setDescription(mReport.getDescription());
                view.setUpdated(mReport.getUpdatedAt());
            }
            if (mAuthor != null) {
                view.setAuthor(mAuthor.getName(), mAuthor.getPhoto());
            }
            if (mChief != null) {
                view.setChief(mChief.getName(), mChief.getPhoto());
            }
            if (mDivision != null) {
                view.setDivision(mDivision.getTitle());
            }
        }
    }

    /**
     * Does nothing until the author has loaded; after that it asks the view to open that person's
     * card along with this report id.
     */
    public void onClickAuthor() {
        if (mAuthor != null) {
            view.openPeople(mAuthor.getId(), reportId);
        }
    }

    public void onClickChief() {
        if (mChief != null) {
            view.openPeople(mChief.getId(), reportId);
        }
    }

    /**
     * Ends the event registration made in the constructor, so it is called once, when the owner is
     * destroyed.
     */
    public void freeResources() {
        subscription.dispose();
    }
}
