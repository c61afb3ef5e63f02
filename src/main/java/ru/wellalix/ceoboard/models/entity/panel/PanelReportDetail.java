/*
 * Extends ReportDetail with the list of deals shown on one panel view.
 */
package ru.wellalix.ceoboard.models.entity.panel;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.ReportDetail;

/**
 * Модель для детальных данных панели по представлению
 */
public class PanelReportDetail extends ReportDetail {

    private List<PanelDeal> deals;

    /**
     * Copies repid, type, content, timestamp and the sparkline indexes through setters. A null rd
     * leaves them at their defaults, and deals is never copied; only setDeals fills it.
     */
    public PanelReportDetail(ReportDetail rd) {
        if (rd != null) {
            this.setRepid(rd.getRepid());
            this.setType(rd.getType());
            this.setContent(rd.getContent());
            this.setTimestamp(rd.getTimestamp());
            this.setSparklineSectionIndexes(rd.getSparklineSectionIndexes());
        }
    }

    public List<PanelDeal> getDeals() {
        return deals;
    }

    public void setDeals(List<PanelDeal> deals) {
        this.deals = deals;
    }
}
