/*
 * Fetches the chapters of one report section from ReportDataRepository on an io thread and hands
 * them to the view on the main thread. Attaching a view starts a fresh query and detaching
 * disposes it, so results arrive only while a view is set. Errors are only logged; a null list or
 * a missing view leaves the screen unchanged.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.wellalix.ceoboard.models.data.repositories.ReportDataRepository;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.utils.Utils;

public class KpiSectionPresenter {

    private KpiSectionView view;
    private Disposable disposable;
    private ReportDataRepository reportDataRepository;

    private String repid;
    /**
     * May be KpiPresenter.SIMPLE_LIST_INDEX; it is passed to the repository unchanged.
     */
    private int sectionIndex;

    public KpiSectionPresenter(String repid, int sectionIndex) {
        this.repid = repid;
        this.sectionIndex = sectionIndex;
        this.reportDataRepository = new ReportDataRepository();
    }

    public void setView(KpiSectionView view){
        this.view = view;
        if( view == null ){
            unsubscribeData();
        }else{
            subscribeData();
        }
    }

    private void subscribeData() {
        // Disposes an earlier query so a second setView call never leaves two subscriptions
        // delivering results.
        unsubscribeData();
        disposable = reportDataRepository.getChapters(repid, sectionIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<KpiChapter>>() {

                    @Override
                    public void onSuccess(@NonNull List<KpiChapter> kpiChapters) {
                        // Runs on the main thread because of observeOn.
                        updateView(kpiChapters);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utils.logException(KpiSectionPresenter.this, e);
                    }
                });

    }

    private void updateView(List<KpiChapter> kpiChapters) {
        if( view != null ){
            if( kpiChapters != null ){
                view.setChapters(kpiChapters);
            }
        }
    }

    public void onClickChapter(KpiChapter data) {
        // Needs an attached view; the click comes from that view, so it is set at this point.
        view.openChapter(data);
    }

    private void unsubscribeData() {
        // Skips already disposed subscriptions, so calling this twice is harmless.
        if( disposable != null && !disposable.isDisposed() ){
            disposable.dispose();
        }
    }
}
