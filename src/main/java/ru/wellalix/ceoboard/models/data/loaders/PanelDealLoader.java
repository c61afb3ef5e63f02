/*
 * Finds one deal by id, first in the given in-memory reports and otherwise in the database, then
 * fills its nested collections from the database and emits it. The stream completes with no item
 * if the deal is found in neither place.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import android.text.TextUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.Collection;

import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.entity.panel.PanelReportDetail;

/**
 * Обработчик подписчика для загрузки данных по конкретной сделке
 */
public class PanelDealLoader implements ObservableOnSubscribe<PanelDeal> {

    /**
     * Идентификатор искомой сделки
     */
    private final String dealId;

    /**
     * Закэшированные отчеты, в которых сначала ищется сделка
     */
    private final Collection<PanelReportDetail> cachedReports;
    /**
     * Used on both paths, because even a deal taken from the cached reports has its nested
     * entities refilled from the database.
     */
    private final DatabaseManager databaseManager;

    /**
     * Конструктор
     */
    public PanelDealLoader(DatabaseManager databaseManager, String dealId, Collection<PanelReportDetail> cache) {
        this.databaseManager = databaseManager;
        this.dealId = dealId;
        this.cachedReports = cache;
    }

    /**
     * Обработчик подписчика
     *
     * @param emitter поставщик событий
     */
    @Override
    public void subscribe(@NonNull ObservableEmitter<PanelDeal> emitter) throws Exception {
        PanelDeal dealFromCache = getDealFromCache();
        if (dealFromCache != null) {
            // Заполняем внутренние коллекции сущностей сделки
            databaseManager.fillDealDetails(dealFromCache);
            emitter.onNext(dealFromCache);
            emitter.onComplete();
        } else {
            PanelDeal deal = databaseManager.getDealById(dealId);
            if (deal != null) {
                databaseManager.fillDealDetails(deal);
                emitter.onNext(deal);
            }
            // A missing deal completes the stream without an item rather than with an error.
            emitter.onComplete();
        }
    }

    /**
     * Получение требуемой сделки из кэша
     */
    private PanelDeal getDealFromCache() {
        PanelDeal deal = null;
        // A null collection counts as a cache miss and sends the lookup to the database.
        if (cachedReports != null) {
            for (PanelReportDetail detail : cachedReports) {
                for (PanelDeal cachedDeal : detail.getDeals()) {
                    if (TextUtils.equals(dealId, cachedDeal.getId())) {
                        deal = cachedDeal;
                        // break leaves only the inner loop, so the scan moves on to later reports,
                        // and a match there replaces an earlier one.
                        break;
                    }
                }
            }
        }
        return deal;
    }

}
