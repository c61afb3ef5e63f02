package ru.wellalix.ceoboard.models.data.loaders;

import android.text.TextUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.ReportDetail;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.entity.panel.PanelFact;
import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.models.entity.panel.PanelReportDetail;
import ru.wellalix.ceoboard.models.entity.panel.PanelResult;
import ru.wellalix.ceoboard.models.events.EventUpdateListReports;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.utils.Utils;

/**
 * Обработчик подписчик загружающий данные по конкретному
 * извлечению
 * Инкапсулирует логику алгоритма загрузки отчета извлечения:
 * 0 Загрузка отчета с сервера, если принудительно указано обновить
 * 1 Загрузка отчета извлечения из БД
 * 2 Загрузка отчета с сервера,если нет данных в БД
 * 3 Если не удалось загрузить новые отчеты, то возвращаются старые данные из БД
 */
public class PanelDataLoader implements ObservableOnSubscribe<PanelReportDetail> {


    private String mRepId;
    private boolean update; // Флаг принудительного обновления данных
    private User mUser = MyApp.getApp().getCurrentUser();
    DataManager dataManager;

    /**
     * Сформированные данные отчета извлечения
     */
    private PanelReportDetail reportDetail;

    private final List<People> peopleCache;
    private boolean updateList;

    /**
     * Конструктор
     */
    public PanelDataLoader(String repId, boolean update, DataManager dataManager, PanelReportDetail reportDetail,
                           List<People> peopleCache, boolean updateList) {
        mRepId = repId;
        this.update = update;
        this.dataManager = dataManager;
        this.reportDetail = reportDetail;
        this.peopleCache = peopleCache;
        this.updateList = updateList;
    }

    /**
     * Обработчик подписчика
     *
     * @param subscriber поставщик событий
     */
    @Override
    public void subscribe(@NonNull ObservableEmitter<PanelReportDetail> subscriber) throws Exception {
        // Throwable is caught so that synchronous failures, such as the database read, reach the
        // subscriber as onError.
        try {
            // По умолчанию закэшированные данные равны данным, передаваемым в конструкторе
            if (reportDetail == null) {
                // A detail passed to the constructor is treated as the cache, and the database is
                // then skipped.
                reportDetail = loadFromDatabase();
            }
            //Если данные в БД отсутствуют или было принудительное требование обновить - то загружаем с сервера данные
            if (update || reportDetail == null || reportDetail.getDeals().size() == 0) {
                loadFromServer()
                        .doOnSuccess(detail -> dataManager.checkAndSetReadReportIfUpdate(mRepId, updateList)
                                .subscribe((r) -> {},
                                        (e) -> Utils.logException(this, e)))
                        .doOnSuccess(details -> {
                            dataManager.setDownloadedReport(mRepId);
                            if (updateList) {
                                dataManager.getRxBusSingleton().send(new EventUpdateListReports());
                            }
                        })
                        .doOnSuccess(this::saveToDatabase)
                        .map(panelReportDetail -> loadFromDatabase())
                        .subscribe(
                                detail -> {
                                    subscriber.onNext(detail);
                                    subscriber.onComplete();
                                },
                                t -> {
                                    Utils.logException(this, t);
                                    if (!subscriber.isDisposed()) {
                                        // On failure the previous detail is still emitted before
                                        // the error, so the screen keeps the old data.
                                        if (reportDetail != null) {
                                            subscriber.onNext(reportDetail);
                                        }
                                        subscriber.onError(t);
                                    }
                                });

            } else {
                //Теоретически, это условие никогда не выполнится, так как, если сформирован null-отчет,
                //то требуется загрузка с сервера. Данное действие добавлено на всякий случай.
                if (reportDetail != null) {
                    subscriber.onNext(reportDetail);
                }
                subscriber.onComplete();
            }
        } catch (Throwable e) {
            subscriber.onError(e);
        }
    }

    /**
     * Загрузка данных из БД
     *
     * @return PanelReportDetail, сформированный report_detail, договора и зависимые сущности
     */
    private PanelReportDetail loadFromDatabase() {
        long time = System.currentTimeMillis();
        ReportDetail reportDetail = MyApp.getApp().getDataManager().getDatabase().getReportDetailById(mRepId);
        Report reportById = MyApp.getApp().getDataManager().getDatabase().getReportById(mRepId);

        PanelReportDetail panelReportDetail = null;
        if (reportDetail != null) {
            panelReportDetail = new PanelReportDetail(reportDetail);
            fillReportDetails(panelReportDetail);
        }
        if (panelReportDetail != null && reportById != null) {
            panelReportDetail.setReportTitle(reportById.getTitle());
        }
        long l = System.currentTimeMillis() - time;
        return panelReportDetail;
    }

    /**
     * Наполнение отчета извлечения зависимыми сущностями
     */
    private void fillReportDetails(PanelReportDetail detail) {
        // Each child deal gets its parent loaded separately from the database, one query per
        // child.
        List<PanelDeal> deals = dataManager.getDatabase().getDealsByRepId(detail.getRepid());
        detail.setDeals(deals);
        // добавляем родительские сделки всем дочерним сделкам
        for (PanelDeal deal: deals) {
            if (deal.getParentId() != null) {
                deal.setParentDeal(dataManager.getDatabase().getDealById(deal.getParentId()));
            }
        }

        if (deals != null) {
            for (PanelDeal deal : deals) {
                dataManager.getDatabase().fillDealDetails(deal);
            }
        }
    }

    /**
     * Загрузка данных с сервера и связывание сущностей в единый объект
     *
     * @return PanelReportDetail, сформированный report_detail, договора и зависимые сущности
     */

    private Single<PanelReportDetail> loadFromServer() {
        // An empty details list becomes an error. Only the first detail is kept, and its deals are
        // linked before saving.
        return Querys.createApi(mUser.getPassword(), mUser.getAddress())
                .getPanelReportDetail(mRepId)
                .flatMap(panelDetailApiResponse -> {
                    if (panelDetailApiResponse.getDetails().isEmpty()) {
                        throw new Exception();
                    }
                    return Single.just(panelDetailApiResponse.getDetails().get(0));
                })
                .map(details -> {
                    List<PanelDeal> deals = details.getDeals();
                    if (deals != null) {
                        for (PanelDeal deal : deals) {
                            // Проставляем ссылку на сделку во всех вложенных сущностях
                            bindInnerEntitiesToDeal(deal);
                            // Проставляем владельца и пользователя сделки
                            bindPeoples(deal);
                        }
                    }
                    return details;
                });
    }

    /**
     * Проставляем исполнителя в сделку
     */
    private void bindPeoples(PanelDeal deal) {
        // Linear scan with no early exit. A deal with no matching person keeps its current owner
        // and user. If ids repeat, the last match wins.
        for (People people: peopleCache) {
            if (TextUtils.equals(people.getId(), deal.getOwnerId())) {
                deal.setOwner(people);
            }

            if (TextUtils.equals(people.getId(), deal.getUserId())) {
                deal.setUser(people);
            }
        }
    }


    /**
     * Установка ссылок на сделку всем дочерним сущностям
     */
    private void bindInnerEntitiesToDeal(PanelDeal deal) {

        if (deal.getFacts() != null) {
            for (PanelFact fact : deal.getFacts()) {
                fact.setDealId(deal.getId());
            }
        }
        if (deal.getResults() != null) {
            for (PanelResult result : deal.getResults()) {
                result.setDealId(deal.getId());
            }
        }
        if (deal.getIssues() != null) {
            for (PanelIssue issue : deal.getIssues()) {
                issue.setDealId(deal.getId());
            }
        }

        // The issue id is the number joined to dateTo with no separator. For example, number 7 and
        // dateTo 15 give "715". It runs after the dealId loop over the same issues.
        if (deal.getIssues() != null) {
            for (PanelIssue issue : deal.getIssues()) {
                issue.setId(issue.getNumber() + String.valueOf(issue.getDateTo()));
            }
        }
    }

    private void saveToDatabase(PanelReportDetail detail) {
        MyApp.getApp().getDataManager().getDatabase().saveReportDetails(detail);
    }
}
