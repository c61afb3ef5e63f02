/*
 * Loads one notification for NotificationInfoView and carries out the screen's actions:
 * downloading attachments, opening the linked base document or report, and deleting. The fragment
 * calls setView first, then loadData. loadData stores the author and notification and pushes
 * attachments into FileAttachmentInteractor, whose stream, subscribed in setView, delivers
 * view-ready files back on the main thread. Load and report requests are held in
 * compositeDisposable and end in freeResources; attachment updates live in attachmentDisposable
 * and stop whenever the view is detached.
 */
package ru.wellalix.ceoboard.ui.notifications.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class NotificationInfoPresenter extends BasePresenter<NotificationInfoView> {

    /**
     * Holds the load and report-open requests; once freeResources disposes it, anything added
     * later is disposed at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Id of the loaded notification, kept so that deleteNotification acts on the same record;
     * empty until loadData runs.
     */
    private String notificationId = "";
    private FileAttachmentInteractor fileAttachmentInteractor = new FileAttachmentInteractor();
    private DocumentBaseInteractor documentBaseInteractor = new DocumentBaseInteractor();
    /**
     * Holds only the attachment stream, kept separate so that detaching the view cancels it
     * without cancelling loads.
     */
    private CompositeDisposable attachmentDisposable = new CompositeDisposable();
    /**
     * Set by loadData's success callbacks; null before that or when the lookup returned null.
     */
    private People authorToShow;
    private Notification notificationToShow;
    private boolean isSuccess;

    @Override
    public void setView(NotificationInfoView view) {
        // Attaching subscribes to attachment updates and replaces any earlier subscription;
        // detaching with null drops it.
        super.setView(view);
        if (view != null) {
            subscribeAttachmentsForView();
        } else {
            attachmentDisposable.clear();
        }
    }


    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    /**
     * загружаем данные оповещения
     */
    public void loadData(String notificationId, Boolean isCreated) {
        // Two sources: the stored notification by id, or a created-notification record that is
        // turned into a Notification with the current user as author.
        if (!isCreated) {
            this.notificationId = notificationId;
            compositeDisposable.add(MyApp.getApp().getDataManager()
                    .getNotificationById(notificationId)
                    .subscribe(
                            notification -> {
                                if (notification != null) {
                                    authorToShow = notification.getAuthor();
                                    notificationToShow = notification;
                                    fileAttachmentInteractor
                                            .updateAttachments(notification.getAttachments());
                                }
                                // Called even for a null result; the fragment ignores null.
                                mView.displayNotification(notification);
                            },
                            t -> {
                                if (mView != null) {
                                    mView.showError(MyApp.getApp().getString(R.string.no_connection_error));
                                }
                                Utils.logException(this, t);
                            }
                    ));
        } else {
            this.notificationId = notificationId;
            compositeDisposable.add(MyApp.getApp().getDataManager()
                    .getNotificationCreateById(notificationId)
                    .subscribe(
                            notificationCreate -> {
                                // The Notification is built here so that the null-record branch
                                // can still pass an empty one to the view.
                                Notification n = new Notification();
                                if (notificationCreate != null) {
                                    // Looks up the current user's People record as the author and
                                    // fills the Notification only once it arrives; a failure in
                                    // this lookup shows the connection error without logging.
                                    compositeDisposable.add(MyApp.getApp().getDataManager()
                                            .getPeopleById(MyApp.getApp().getCurrentUser().getId())
                                            .subscribe(
                                                    people -> {
                                                        n.setTitle(notificationCreate.getTitle());
                                                        n.setDescription(
                                                                notificationCreate.getDescription());
                                                        n.setDate(Long.valueOf(notificationCreate.getDate()));
                                                        n.setGroupTitle(
                                                                notificationCreate.getGroupTitle());
                                                        n.setAuthor(people);
                                                        n.setImportance(
                                                                notificationCreate.getImportance());
                                                        n.setDocumentBase(
                                                                notificationCreate.getDocumentBase());
                                                        authorToShow = n.getAuthor();
                                                        notificationToShow = n;
                                                        fileAttachmentInteractor
                                                                .updateAttachments(
                                                                        n.getAttachments());
                                                        mView.displayNotification(n);
                                                    }
                                                    ,
                                                    t -> {
                                                        if (mView != null) {
                                                            mView.showError(
                                                                    MyApp.getApp().getString(
                                                                            R.string.no_connection_error));
                                                        }
                                                    }));

                                } else {
                                    mView.displayNotification(n);
                                    fileAttachmentInteractor.updateAttachments(n.getAttachments());
                                }

                            },
                            t -> {
                                if (mView != null) {
                                    mView.showError(MyApp.getApp().getString(R.string.no_connection_error));
                                }
                                Utils.logException(this, t);
                            }))
            ;
        }

    }


    /**
     * Clearing first keeps a single subscription even when setView is called again with a view.
     * Work runs on the io scheduler, and results arrive on the main thread, where a detached view
     * is skipped.
     */
    private void subscribeAttachmentsForView() {
        attachmentDisposable.clear();
        attachmentDisposable.add(
                fileAttachmentInteractor.subscribeAttachmentsForView()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                filesToShow -> {
                                    if (mView != null) {
                                        mView.updateAttachments(filesToShow);
                                    }
                                },
                                error -> {
                                    Utils.logException(this, error);
                                }));
    }

    /**
     * Starts the download on the io scheduler; progress values are ignored and errors are only
     * logged.
     */
    void downloadFile(String fileId) {
        fileAttachmentInteractor
                .downloadFile(fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        loadedPercent -> {
                        },
                        error -> {
                            Utils.logException(this, error);
                        });
    }

    /**
     * Reads the notification stored by loadData, so the load must have finished first. FILE
     * documents do nothing here. For other types the interactor's pair decides: no pair leads to
     * fetching a report by the document's id, a pair without arguments reports an error, and
     * otherwise its class and arguments are opened.
     */
    void openBaseDocumentClicked() {
        final DocumentBase documentBase = notificationToShow.getDocumentBase();
        Pair<Class<?>, Bundle> documentBaseData = documentBaseInteractor.getDocumentBaseFragmentData(documentBase);
        if (!DocumentBase.DocumentType.FILE.getType().equalsIgnoreCase(documentBase.getType())) {
            if (documentBaseData != null) {
                if (documentBaseData.getSecond() == null) {
                    mView.openBaseDocumentError();
                } else {
                    mView.openBaseDocument(documentBaseData.getFirst(), documentBaseData.getSecond());
                }
            } else {
                compositeDisposable.add(MyApp.getApp().getDataManager()
                        .getReportToOpen(documentBase.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> {
                            mView.setLoading(true);
                            mView.enableButtonDocumentBase(false);
                        })
                        .doOnEvent((report, throwable) -> {
                            if (mView != null) {
                                mView.setLoading(false);
                                mView.enableButtonDocumentBase(true);
                            }
                        })
                        .subscribe(report -> {
                            if (mView != null) {
                                mView.setLoading(false);
                                mView.openReport(report);
                            }
                        }, t -> {
                            if (mView != null) {
                                mView.showError(MyApp.getApp().getString(R.string.open_document_base_error));
                            }
                            Utils.logException(this, t);
                        }));
            }
        }
    }

    /**
     * Удаленяем оповещение
     */
    void deleteNotification() {
        // Checks connectivity first, so an offline tap gets a specific message instead of a failed
        // request.
        if (!isNetworkOnline()) {
            mView.showError(MyApp.getApp().getString(R.string.notification_info_no_connection));
        } else {
            MyApp.getApp().getDataManager().deleteNotificationsById(notificationId)
                    .subscribe(
                            r -> {
                                // Closes the screen only when the delete call emits true; false
                                // leaves the screen as it is.
                                if (r && mView != null) {
                                    mView.closeFragment();
                                }
                            },
                            e -> {
                                if (mView != null) {
                                    mView.showError(Utils.getErrorMessageThrowable(e));
                                }
                            }
                    );
        }
    }

    // проверка подключения к сети
    private static boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(0);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(1);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Disposes the load and report requests; the attachment subscription is managed through
     * setView.
     */
    @Override
    public void freeResources() {
        super.freeResources();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Author of the loaded notification, read by the fragment when the author label is tapped;
     * null until loading has finished.
     */
    People getAuthorToShow() {
        return this.authorToShow;
    }
}
