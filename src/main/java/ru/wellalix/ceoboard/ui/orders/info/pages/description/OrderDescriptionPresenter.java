/*
 * Loads an order for the description page and carries out the page's actions. getData fetches the
 * order, sends its description and base document title to the view, and hands its attachments to
 * FileAttachmentInteractor. A separate subscription, made when a view is attached, receives the
 * interactor's attachment lists and passes them to the view. openBaseDocumentClicked later reads
 * the stored order and either navigates to a mapped fragment or fetches the document as a report.
 * Results that arrive while no view is attached are dropped.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.description;

import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.interactors.DocumentBaseInteractor;
import ru.wellalix.ceoboard.interactors.FileAttachmentInteractor;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class OrderDescriptionPresenter extends BasePresenter<OrderDescriptionView> {

    /**
     * Set by getData's success callback; openBaseDocumentClicked reads it, so that method needs an
     * order to have loaded first.
     */
    private Order mOrder;
    private FileAttachmentInteractor fileAttachmentInteractor = new FileAttachmentInteractor();
    /**
     * Holds only the attachment stream subscription; clear() keeps it usable for the next attached
     * view.
     */
    private CompositeDisposable attachmentDisposable = new CompositeDisposable();
    private DocumentBaseInteractor documentBaseInteractor = new DocumentBaseInteractor();

    @Override
    public void setView(OrderDescriptionView view) {
        super.setView(view);
        // Attaching a view starts the attachment stream and detaching clears it, so lists stop
        // flowing once the view is released.
        if (view != null)
            subscribeAttachmentsForView();
        else
            attachmentDisposable.clear();
    }

    public void getData(String orderId) {
        // Disposing the previous request means only the latest orderId can deliver a result.
        if (subscription != null) {
            subscription.dispose();
        }

        subscription = MyApp.getApp().getDataManager().getOrderById(orderId)
                .subscribe(order -> {
                    if (mView != null) {
                        mOrder = order;

                        mView.showDescription(order.getDescription()); // description load

                        // documentBase load
                        if(order.getDocumentBase() != null)
                            mView.showDocumentBase(order.getDocumentBase().getTitle());

                        // attachment loading -> view update ---> done in presenter
                        fileAttachmentInteractor.updateAttachments(order.getAttachments());
                    }
                }, error -> Utils.logException(this, error));
    }

    void openBaseDocumentClicked() {
        DocumentBase documentBase = mOrder.getDocumentBase();
        // The interactor's pair is either null, meaning there is no fragment mapping, or a
        // fragment class with its arguments; a null argument bundle is shown as an error.
        Pair<Class<?>, Bundle> documentBaseData = documentBaseInteractor.getDocumentBaseFragmentData(documentBase);

        if (DocumentBase.DocumentType.FILE.getType().equalsIgnoreCase(documentBase.getType()))
            return; // TODO скачать файл
        else if (documentBaseData != null) {
            if (documentBaseData.getSecond() == null)
                mView.openBaseDocumentError();
            else
                mView.openBaseDocument(documentBaseData.getFirst(), documentBaseData.getSecond());
        } else {
            // Without a fragment mapping, the base document is fetched as a report by its id.
            MyApp.getApp().getDataManager()
                    .getReportToOpen(documentBase.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        // Runs when subscribe is called and disables the button, so a second tap
                        // cannot start another request while this one is pending.
                        mView.setLoading(true);
                        mView.enableButtonDocumentBase(false);
                    }) // старт загрузки
                    .doOnEvent((report, throwable) -> {
                        // doOnEvent runs on both success and error, so the loading indicator and
                        // the button are restored before either subscriber callback runs.
                        if (mView != null) {
                            mView.setLoading(false);
                            mView.enableButtonDocumentBase(true);
                        }
                    })
                    .subscribe(report -> {
                                if (mView != null) {
                                    mView.openReport(report);
                                }
                            },
                            throwable -> {
                                if (mView != null) {
                                    mView.showError(MyApp.getApp().getString(R.string.open_document_base_error));
                                }
                                Utils.logException(this, throwable);
                            }
                    );

        }
    }

    private void subscribeAttachmentsForView() {
        // Clearing first stops repeated setView calls from stacking subscriptions.
        attachmentDisposable.clear();
        attachmentDisposable.add(fileAttachmentInteractor.subscribeAttachmentsForView()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filesToShow -> {

                            if (mView != null) {
                                mView.updateAttachments(filesToShow);
                            }
                        },
                        error -> Utils.logException(this, error)));
    }

    /**
     * Progress values are ignored and only errors are logged; the subscription is not kept, so
     * detaching the view does not stop a download.
     */
    public void downloadFile(String fileId) {
        fileAttachmentInteractor.downloadFile(fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadedPercent -> {},
                        error -> Utils.logException(this, error));
    }
}
