/*
 * Loads a task's author, auditor, business process and attachments, and handles taps on them.
 * requestData fetches the task, and handleTask stores it, sends the people and the process to the
 * view, and hands the attachment list to FileAttachmentInteractor. The view receives attachments
 * only through the stream subscribed in setView, so setView must run first for lists to show. The
 * stored task also gates downloads and the author and auditor taps.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.description;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.interactors.FileAttachmentInteractor;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class TaskDetailsPresenter extends BasePresenter<TaskDetailsView> {
    private Task mTask;
    // region Интерактор
    private FileAttachmentInteractor fileAttachmentInteractor = new FileAttachmentInteractor();
    // endregion

    // region Подписки
    private CompositeDisposable attachmentDisposable = new CompositeDisposable();
    // endregion

    // region Методы для взаимодействия с View
    @Override
    public void setView(TaskDetailsView view) {
        super.setView(view);
        if (view != null) {
            subscribeAttachmentsForView();
        } else {
            // clear() rather than dispose() keeps the container usable for the next setView.
            attachmentDisposable.clear();
        }
    }
    // endregion

    /**
     * Запрашивает данные задачи
     *
     * @param id id задачи
     */
    public void requestData(String id) {
        // A failed load logs the error and, if a view is attached, tells it the task does not
        // exist.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = MyApp.getApp()
                            .getDataManager()
                            .getTask(id)
                            .subscribe(this::handleTask, (t) -> {
                                Utils.logException(this, t);
                                if (mView != null) {
                                    mView.showError(MyApp.getApp()
                                                         .getString(R.string.task_doesnt_exist_error));
                                }
                            });
    }

    /**
     * Отображает пришедшие данные задачи
     *
     * @param task Задача с полями
     */
    private void handleTask(Task task) {
        if (task != null) {
            mTask = task;
            // Установка автора, аудитора, типа бизнес-процесса, вложения файлов
            if (mView != null) {
                mView.showTaskAuthor(task.getAuthor());
                mView.showTaskAuditor(task.getAuditor());
                mView.showBusinessProcess(task.getBusinessProcessType());

                fileAttachmentInteractor.updateAttachments(task.getAttachments());
            }
        }
    }

    //region Работа со списком вложений
    private void subscribeAttachmentsForView() {
        // Clearing first keeps repeated setView calls from stacking several subscriptions on the
        // same stream.
        attachmentDisposable.clear();
        attachmentDisposable.add(fileAttachmentInteractor.subscribeAttachmentsForView()
                                                         .subscribeOn(Schedulers.io())
                                                         .observeOn(AndroidSchedulers.mainThread())
                                                         .subscribe((filesToShow) -> {
                                                             if (mView != null) {
                                                                 mView.updateAttachments(
                                                                         filesToShow);
                                                             }
                                                         }, (error) -> {
                                                             Utils.logException(this, error);
                                                         }));
    }

    public void downloadFile(String fileId) {
        // Requires a loaded task with at least one attachment; the fileId itself is not checked
        // against that list. Progress values are ignored and only errors are logged.
        if (mTask != null && mTask.getAttachments() != null && !mTask.getAttachments().isEmpty()) {
            fileAttachmentInteractor.downloadFile(fileId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((loadedPercent) -> {
                                    }, (error) -> {
                                        Utils.logException(this, error);
                                    });
        }
    }
    //endregion

    /**
     * Клик по аудитору
     */
    public void auditorClicked() {
        // The auditor tap needs a loaded task, a non-null auditor and an attached view.
        if (mTask != null && mTask.getAuditor() != null && mView != null) {
            mView.openPeople(mTask.getAuditor());
        }
    }

    /**
     * Клик по постановщику
     */
    public void authorClicked() {
        // In the fragment, the author row only becomes visible after showTaskAuthor has received a
        // non-null author.
        if (mTask != null && mView != null) {
            mView.openPeople(mTask.getAuthor());
        }
    }
}
