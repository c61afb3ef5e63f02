/*
 * Holds the report and deal ids and the last loaded deal for a PanelDealInfoView, and outlives the
 * view between setView calls. Attaching a view sets the linked-reports button state.
 * startDataLoading subscribes to the deal stream and caches each emission, and requestDealType
 * redraws the cached deal.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class PanelDealInfoPresenter extends BasePresenter<PanelDealInfoView>{
    private String repId;
    private String dealId;
    /**
     * Last deal from the stream; null until the first onNext.
     */
    private PanelDeal deal;

    public PanelDealInfoPresenter(String repId, String dealId){
        this.repId = repId;
        this.dealId = dealId;
    }

    @Override
    public void setView(PanelDealInfoView view){
        super.setView(view);
        // Passing null on detach skips the check, which would otherwise call into a missing view.
        if(view != null) enableLinkButtonIfNeed();
    }

    private void enableLinkButtonIfNeed(){
        DataManager dataManager = MyApp.getApp().getDataManager();
        // Linked reports are looked up per report id; no entry or an empty list disables the
        // button.
        List<Report> reports = dataManager.getMapLinkedReports().get(repId);
        if(reports == null || reports.size() == 0){
            mView.setLinkButtonEnabled(false);
            return;
        }

        for(Report report : reports){
            // A report with a null or empty chapter list counts as linked for every deal. Example:
            // for dealId d1, reports listing [d2] and [] enable the button through the second
            // report.
            if(report.getLinkedChapterIds() == null || report.getLinkedChapterIds().isEmpty() || report.getLinkedChapterIds().contains(dealId)){
                mView.setLinkButtonEnabled(true);
                return;
            }
        }

        mView.setLinkButtonEnabled(false);
    }

    public void startDataLoading(){
        // The disposable is stored in BasePresenter's subscription field.
        subscription = MyApp.getApp().getDataManager().getPanelDeal(dealId).subscribeWith(new DisposableObserver<PanelDeal>(){
            @Override
            public void onNext(PanelDeal panelDeal){
                PanelDealInfoPresenter.this.deal = panelDeal;
                // The deal is cached even with no view attached, so requestDealType can show it
                // later.
                if(mView != null) mView.showDealInfo(panelDeal);
            }
            @Override
            public void onError(Throwable e){
                Utils.logException(PanelDealInfoPresenter.this, e);
                if(mView != null) mView.showError(Utils.getErrorMessageThrowable(e));
            }
            @Override
            public void onComplete(){
                dispose();
            }
        });
    }

    public void requestDealType(){
        if(deal != null){
            // Expects an attached view, as when the fragment calls this from onResume after
            // onViewCreated.
            mView.showDealInfo(deal);
        }
    }


}
