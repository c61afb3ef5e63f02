/*
 * Loads a task for the description page and opens its base document on request. requestData keeps
 * one subscription alive, pushes the description and the root document name to the view, and
 * stores the task. openBaseDocumentClicked then uses that stored task to pick one of three
 * outcomes through DocumentBaseInteractor: open a screen, report an error, or fetch a report and
 * open it.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.description;

import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.interactors.DocumentBaseInteractor;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class TaskDescriptionPresenter extends BasePresenter<TaskDescriptionView> {
    private Task mTask;

    // region Интерактор
    private DocumentBaseInteractor documentBaseInteractor = new DocumentBaseInteractor();
    // endregion

    /**
     * Запрашивает данные задачи
     *
     * @param taskId ID задачи
     */
    public void requestData(String taskId) {
        // Any earlier load is disposed first, so only the latest task id can update the view.
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = MyApp.getApp()
                            .getDataManager()
                            .getTask(taskId)
                            .subscribe((task) -> {
                                // The task is stored only while a view is attached; with no view
                                // the result is dropped and mTask keeps its previous value.
                                if (task != null && mView != null) {
                                    mTask = task;

                                    mView.showDescription(task.getDescription());
                                    mView.showRootDocument(task.getRootDocument());
                                }
                            }, (t) -> Utils.logException(this, t));
    }

    // region Работа с базовым документом
    void openBaseDocumentClicked() {
        // Does nothing until requestData has delivered a task.
        if (mTask == null) {
            return;
        }
        DocumentBase documentBase = mTask.getDocumentBase();
        // A null pair means the document is a report to be fetched by id; a pair with a null
        // Bundle means the screen cannot be built, so the view shows an error.
        Pair<Class<?>, Bundle> documentBaseData = documentBaseInteractor.getDocumentBaseFragmentData(
                documentBase);
        boolean isFileType;
        // Type strings are compared ignoring case; file-type documents take none of the branches
        // below.
        isFileType = DocumentBase.DocumentType.FILE.getType().equalsIgnoreCase(documentBase.getType());
        if (!isFileType) {
            if (documentBaseData != null) {
                if (documentBaseData.getSecond() == null) {
                    mView.openBaseDocumentError();
                } else {
                    mView.openBaseDocument(documentBaseData.getFirst(), documentBaseData.getSecond());
                }
            } else {
                MyApp.getApp()
                     .getDataManager()
                     .getReportToOpen(documentBase.getId())
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .doOnSubscribe((s) -> {
                         mView.setLoading(true);
                         mView.enableButtonDocumentBase(false);
                     })
                     .doOnEvent((report, t) -> {
                         if (mView != null) {
                             mView.setLoading(false);
                             mView.enableButtonDocumentBase(true);
                         }
                     })
                     .subscribe((report) -> {
                         if (mView != null) {
                             mView.openReport(report);
                         }
                     }, (t) -> {
                         if (mView != null) {
                             mView.showError(MyApp.getApp().getString(R.string.open_document_base_error));
                         }
                         Utils.logException(this, t);
                     });
            }
        }
    }
    //endregion
}
