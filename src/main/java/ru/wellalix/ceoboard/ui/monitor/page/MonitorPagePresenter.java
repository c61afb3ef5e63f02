/*
 * Builds the report item list for one monitor page and hands it to an IMonitorPageView; in the SMB
 * configuration it also supplies the trial card state. Attaching a view subscribes to the cached
 * page. Its sections are flattened into title, sync, limit and report items, and reports are given
 * result codes 1 to 4 where their data allows. The list is then filtered by the repository's
 * report filter and delivered on the main thread. A separate stream zips the purchase status with
 * the remaining trial days to drive showTrialCard, and detaching the view ends that stream.
 */
package ru.wellalix.ceoboard.ui.monitor.page;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.repositories.MonitorRepository;
import ru.wellalix.ceoboard.models.data.repositories.PurchaseRepository;
import ru.wellalix.ceoboard.models.data.repositories.TrialPeriodDateRepository;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPoint;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReport;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReportListItem;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorSection;
import ru.wellalix.ceoboard.models.entity.monitor.PanelResultsMonitorPreview;
import ru.wellalix.ceoboard.models.entity.monitor.TrendMonitorPreview;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.utils.NumericUtils;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

public class MonitorPagePresenter extends BasePresenter<IMonitorPageView> {
    /**
     * Reports of any other type are left out of the page list.
     */
    private static final HashSet<ReportType> SUPPORTED_REPORT_TYPES = new HashSet<ReportType>() {
        {
            add(ReportType.KPI);
            add(ReportType.PANEL);
            add(ReportType.RATING);
            add(ReportType.DASHBOARD);
            add(ReportType.TREND);
        }
    };

    /**
     * Absolute percentage deviation below which a result counts as 2 instead of 3; it applies to
     * 'bad' KPI and rating results and to trends.
     */
    private static final double LIMIT_RESULT_NORMAL = 15.0;

    private Disposable purchaseDisposable;
    private TrialPeriodDateRepository trialRepository;
    /**
     * Read once in the constructor; gates the purchase stream and the sync and limit items.
     */
    private boolean isSmb;

    MonitorPagePresenter() {
        trialRepository = new TrialPeriodDateRepository(MyApp.getApp().getApplicationContext());
        isSmb = MyApp.getApp().isSmbConfiguration();
    }

    @Override
    public void setView(IMonitorPageView view) {
        // The view is stored before subscribing because subscribeMonitorData reads the ids from
        // mView at once.
        super.setView(view);

        // A null view only ends the purchase subscription here; the page stream's onNext skips
        // delivery while mView is null.
        if (view == null) {
            dispose();
        } else {
            if (isSmb) {
                subscribePurchaseStatus();
            }
            subscribeMonitorData();
        }
    }

    private void dispose() {
        if (purchaseDisposable != null && !purchaseDisposable.isDisposed()) {
            purchaseDisposable.dispose();
        }
    }


    private void subscribeMonitorData() {
        // Re-attaching restarts the page stream, so an earlier one is disposed first.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // The repository is taken from the account that is current when the stream starts.
        MonitorRepository monitorRepository = MyApp.getApp().getAccountManager().getCurrentAccount().getMonitorRepository();

        // Each emission of the cached page is rebuilt into items, which getFillMonitorResultMap
        // then gives results in place.
        Observable<List<MonitorReportListItem>> monitorPageObservable = monitorRepository
                .getCachedMonitorPageById(mView.getMonitorId(), mView.getMonitorPageId())
                .map(monitorPage -> {
                    List<MonitorReportListItem> monitorReportListItemList = new ArrayList<>();
                    // Read once per page emission, so a change of purchase status alone does not
                    // rebuild the list.
                    int purchaseStatus = PurchaseRepository.INSTANCE.getPurchaseStatusImmediately();

                    for (int i = 0; i < monitorPage.getSections().size(); i++) {
                        MonitorSection monitorSection = monitorPage.getSections().get(i);

                        // Every section after the first gets a title item; the first gets one only
                        // if its title is non-empty.
                        if (i != 0 || (monitorSection.getTitle() != null && !monitorSection.getTitle().isEmpty())) {
                            monitorReportListItemList.add(new MonitorReportListItem(MonitorReportsListAdapter.TYPE_TITLE, monitorSection.getTitle(), null));
                        }

                        // SMB only: an empty section becomes a single sync item. From the third
                        // section on, status 3 turns the section into a limit item instead of its
                        // reports.
                        if (isSmb && (monitorSection.getReports() == null || monitorSection.getReports().isEmpty())) {
                            monitorReportListItemList.add(new MonitorReportListItem(MonitorReportsListAdapter.TYPE_SYNC, monitorSection.getTitle(), null));
                        } else if (isSmb && i >= 2 && purchaseStatus == 3) {
                            monitorReportListItemList.add(new MonitorReportListItem(MonitorReportsListAdapter.TYPE_LIMIT, monitorSection.getTitle(), null));
                        } else {
                            for (MonitorReport monitorReport : monitorSection.getReports()) {
                                if (SUPPORTED_REPORT_TYPES.contains(monitorReport.getType())) {
                                    monitorReportListItemList.add(new MonitorReportListItem(MonitorReportsListAdapter.TYPE_ITEM, null, monitorReport));
                                }
                            }
                        }
                    }

                    return monitorReportListItemList;
                }).map(getFillMonitorResultMap());

        // Title, sync and limit items are always shown; reports pass only if they match the result filter (-1 means all)
        subscription = Observable.combineLatest(monitorPageObservable, monitorRepository.getReportFilter(), (monitorReportListItemList, reportItemResultFilter) -> Observable.fromIterable(monitorReportListItemList)
                .filter(monitorReportListItem -> monitorReportListItem.getType() == MonitorReportsListAdapter.TYPE_TITLE ||
                        monitorReportListItem.getType() == MonitorReportsListAdapter.TYPE_SYNC ||
                        monitorReportListItem.getType() == MonitorReportsListAdapter.TYPE_LIMIT || reportItemResultFilter == -1 ||
                        reportItemResultFilter == monitorReportListItem.getReportResult()).toList().blockingGet()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribeWith(new DisposableObserver<List<MonitorReportListItem>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and end the stream; the view keeps its last list until
                        // the next setView.
                        Utils.logException(MonitorPagePresenter.this, e);
                    }

                    // distinctUntilChanged has already dropped any list equal to the previous one,
                    // so a filter change that keeps the same items causes no update.
                    @Override
                    public void onNext(List<MonitorReportListItem> monitorReportListItemList) {
                        if (mView != null) {
                            mView.updateMonitorPageData(monitorReportListItemList);
                        }
                    }
                });
    }

    private void subscribePurchaseStatus() {
        if (purchaseDisposable != null && !purchaseDisposable.isDisposed()) {
            purchaseDisposable.dispose();
        }

        // Waits for both the purchase status and the trial days; the status value is dropped and
        // only the days go on.
        purchaseDisposable = Single.zip(PurchaseRepository.INSTANCE.getPurchaseStatus(), trialRepository.getTrialPeriodDaysRemaining(), (status, days) -> days)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            days -> {
                if (mView != null) {
                    // The card flags are read from PurchaseRepository on the main thread after
                    // both sources have answered.
                    mView.showTrialCard(!PurchaseRepository.INSTANCE.isSubscriptionActive(),
                        PurchaseRepository.INSTANCE.isStatusTrialExpired(), days);
                }
            }, t -> Utils.logException(this, t));
    }

    /**
     * Dispatches on report type; the list is changed in place and returned as is.
     */
    private Function<List<MonitorReportListItem>, List<MonitorReportListItem>> getFillMonitorResultMap() {
        // Title, sync and limit items carry no report and keep no result.
        return monitorReportListItemList -> {
            for (MonitorReportListItem monitorReportListItem: monitorReportListItemList) {
                if (monitorReportListItem.getType() == MonitorReportsListAdapter.TYPE_TITLE ||
                        monitorReportListItem.getType() == MonitorReportsListAdapter.TYPE_SYNC ||
                        monitorReportListItem.getType() == MonitorReportsListAdapter.TYPE_LIMIT) {
                    continue;
                }

                MonitorReport monitorReport = monitorReportListItem.getMonitorReport();
                // KPI and DASHBOARD reports share the KPI section scoring.
                if (monitorReport.getType() == ReportType.KPI || monitorReport.getType() == ReportType.DASHBOARD) {
                    fillKpiDashboard(monitorReportListItem, monitorReport);
                } else if (monitorReport.getType() == ReportType.RATING) {
                    fillRating(monitorReportListItem, monitorReport);
                } else if (monitorReport.getType() == ReportType.PANEL) {
                    fillPanelResult(monitorReportListItem, monitorReport);
                } else if (monitorReport.getType() == ReportType.TREND) {
                    fillIndicator(monitorReportListItem, monitorReport);
                }
            }
            return monitorReportListItemList;
        };
    }

    /**
     * Only a non-null section with data is scored, by its chart type; a type string not listed
     * leaves the result as it was.
     */
    private void fillKpiDashboard(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {
        if (monitorReport.getKpiSection() != null && monitorReport.getKpiSection().hasData()) {
            KpiSection kpiSection = monitorReport.getKpiSection();
            switch (kpiSection.getType()) {
                case "compare":
                    fillCompare(monitorReportListItem, monitorReport);
                    break;
                case "speedometer":
                    fillSpeedometer(monitorReportListItem, monitorReport);
                    break;
                case "control_stack":
                    fillControlStack(monitorReportListItem, monitorReport);
                    break;
                case "line":
                case "area":
                    fillArea(monitorReportListItem, monitorReport);
                    break;
                case "bar":
                case "horizontal_bar":
                case "bar_stacked":
                case "horizontal_bar_stacked":
                case "combined":
                case "table":
                    fillBar(monitorReportListItem, monitorReport);
                    break;
                case "pie":
                    fillPie(monitorReportListItem, monitorReport);
                    break;
            }
        }
    }

    private void fillPie(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {

    }

    private void fillBar(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {

    }

    private void fillArea(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {

    }

    private void fillControlStack(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        List<KpiSeries> series = kpiSection.getSeriesList();
        // Fact is the first value of series 0, and plan is the first value of series 1.
        double factValue = series.get(0).getValues().get(0).getValue(), planValue = series.get(1).getValues().get(0).getValue();
        // Deviation is the fact-to-plan percentage minus 100: fact 90 against plan 100 gives 90 -
        // 100 = -10, whose absolute value 10 is below 15, so a 'bad' result yields 2.
        double factPlanRatio = factValue / planValue * 100;
        monitorReportListItem.setReportResult(getReportResultByDeviations(kpiSection.getResult(), factPlanRatio - 100));
    }

    private void fillSpeedometer(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        // The series are read only after ReportsUtils.checkKpiSectionValuesForSpeedometer accepts
        // them; otherwise the result is not set.
        if (ReportsUtils.checkKpiSectionValuesForSpeedometer(kpiSection.getSeriesList())) {
            List<KpiSeries> series = kpiSection.getSeriesList();
            double value = series.get(0).getValues().get(0).getValue(), badValue = series.get(1).getValues().get(0).getValue(),
                    normalValue = series.get(2).getValues().get(0).getValue(), goodValue = series.get(3).getValues().get(0).getValue();
            // A value above the normal threshold gives 1, above the bad one 2, else 3: with bad 50
            // and normal 70, a value of 60 gives 2.
            monitorReportListItem.setReportResult(value > normalValue ? 1 : (value > badValue ? 2 : 3));
        }
    }

    private void fillCompare(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {
        KpiSection kpiSection = monitorReport.getKpiSection();

        List<KpiSeries> kpiSeries = kpiSection.getSeriesList();
        double factValue = kpiSeries.get(0).getValues().get(0).getValue(), planValue = kpiSeries.get(1).getValues().get(0).getValue();
        // Absolute deviation from plan in percent, rounded by NumericUtils.roundValue: fact 80
        // against plan 100 gives 20, so a 'bad' result yields 3.
        double deviationRel = NumericUtils.roundValue(((Math.abs(factValue - planValue)) / planValue) * 100);
        monitorReportListItem.setReportResult(getReportResultByDeviations(kpiSection.getResult(), deviationRel));
    }

    private int getReportResultByDeviations(String reportResultType, double deviationRel) {
        int reportResult;

        // 'good' always gives 1, whatever the deviation. 'bad' gives 2 below LIMIT_RESULT_NORMAL
        // in absolute value and 3 from it up, so 14.9 gives 2 and -15 gives 3. Null or any other
        // string gives 4.
        switch (reportResultType == null ? "" : reportResultType) {
            case "good":
                reportResult =  1;
                break;
            case "bad":
                if (Math.abs(deviationRel) < LIMIT_RESULT_NORMAL) {
                    reportResult =  2;
                } else {
                    reportResult = 3;
                }
                break;
            default:
                reportResult = 4;
                break;
        }

        return reportResult;
    }

    private void fillRating(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {
        // Uses the chapter's own deviation and result string; without a chapter the result is not
        // set.
        if (monitorReport.getRatingChapter() != null) {
            RatingChapter ratingChapter = monitorReport.getRatingChapter();
            double deviationRel = ratingChapter.getDeviationRel();
            monitorReportListItem.setReportResult(getReportResultByDeviations(ratingChapter.getResult(), deviationRel));
        }
    }

    private void fillPanelResult(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {
        if (monitorReport.getPanelResultsMonitorPreview() != null) {
            PanelResultsMonitorPreview panelResultPreview = monitorReport.getPanelResultsMonitorPreview();
            // Share of well-rated agreements in percent: 75 or more gives 1, 50 up to 75 gives 2,
            // less gives 3.
            double percentage = Math.abs( (panelResultPreview.getAgreementsWell() / panelResultPreview.getAgreementsTotal()) * 100);
            monitorReportListItem.setReportResult(percentage >= 75 ? 1 : percentage >= 50 ? 2 : 3);
        }
    }

    /**
     * Scores a trend from its last change; with no preview the result is not set.
     */
    private void fillIndicator(MonitorReportListItem monitorReportListItem, MonitorReport monitorReport) {
        TrendMonitorPreview trendMonitorPreview = monitorReport.getTrendMonitorPreview();

        if (trendMonitorPreview != null) {
            String deviation = trendMonitorPreview.getDeviationAnalysis();
            // An 'unknown' deviation analysis gives 4 without looking at the points.
            if (!deviation.equals("unknown")) {
                List<MonitorPoint> points = trendMonitorPreview.getPoints();
                // With points [80, 100, 0] the trailing 0 is skipped, and the change is 100 - 80 =
                // 20, or 25% of 80.
                double dif = 0;
                double percentage = 0;
                // Change between the last non-zero point and the one before it
                for (int i = points.size() - 1; i >= 1; i--) {
                    if (points.get(i).getValue() != 0) {
                        dif = points.get(i).getValue() - points.get(i - 1).getValue();
                        percentage = Math.abs((dif / points.get(i-1).getValue()) * 100);
                        break;
                    }
                }

                // When no point after the first is non-zero, or the value did not change, dif
                // stays 0 and the result is 4.
                if (dif == 0) {
                    monitorReportListItem.setReportResult(4);
                } else if (dif > 0) {
                    // A rise with 'positive' analysis gives 1; otherwise the size of the change
                    // decides, so [80, 100] (25%) with 'negative' gives 3.
                    if (deviation.equals("positive")) {
                        monitorReportListItem.setReportResult(1);
                    } else if (percentage < LIMIT_RESULT_NORMAL){
                        monitorReportListItem.setReportResult(2);
                    } else {
                        monitorReportListItem.setReportResult(3);
                    }
                } else {
                    // A fall mirrors this with 'negative': [100, 90] is a 10% fall, giving 1 with
                    // 'negative' and 2 with 'positive'.
                    if (deviation.equals("negative")) {
                        monitorReportListItem.setReportResult(1);
                    } else if (percentage < LIMIT_RESULT_NORMAL) {
                        monitorReportListItem.setReportResult(2);
                    } else {
                        monitorReportListItem.setReportResult(3);
                    }
                }
            } else {
                monitorReportListItem.setReportResult(4);
            }
        }
    }
}
