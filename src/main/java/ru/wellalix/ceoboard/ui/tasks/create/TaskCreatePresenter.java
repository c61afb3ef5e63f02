/*
 * Loads a business process template by id, builds one DataFieldController per template field, and
 * pushes the controllers and the loading state to whichever TaskCreateView is attached. Because
 * loading starts in the constructor, the template may arrive before or after setView, and
 * updateView is called on both paths so the view ends up showing the fields either way.
 * Controllers report value changes back here, and importance or select changes recolour the view.
 * Uploaded attachments are tracked through an interactor stream that refreshes both the view and
 * the id list sent with the task. Creation validates required fields, tries the synchronous call
 * first, and on error lets the user fall back to asynchronous creation.
 */
package ru.wellalix.ceoboard.ui.tasks.create;

import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.interactors.FileAttachmentInteractor;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.EventEntityCreated;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCreateBody;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldValueListener;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.TitleDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.importance.ImportanceDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.DataFieldControllerFactory;

public class TaskCreatePresenter extends BasePresenter<TaskCreateView> implements DataFieldValueListener {
    private static final String TAG = TaskCreatePresenter.class.getSimpleName();

    /**
     * Replaced as a whole by createControllers and read by every method that validates, extracts
     * values or recolours the view.
     */
    private List<DataFieldController> dataFieldControllers = new ArrayList<>();
    private BusinessProcessTemplate businessProcessTemplate;
    private String templateId;
    private String assigneeId;
    /**
     * Holds the last loading state so a view attached later can be given it by updateView;
     * volatile because it may be written from the data manager's callbacks.
     */
    private volatile boolean loading;
    /**
     * Ids sent as the task's attachments; rebuilt from scratch on each attachment-stream emission.
     */
    private List<String> attachmentIds = new ArrayList<>();
    private FileAttachmentInteractor fileAttachmentInteractor = new FileAttachmentInteractor();
    private CompositeDisposable attachmentDisposable = new CompositeDisposable();
    private String documentBaseId;
    private String documentBaseType;

    public TaskCreatePresenter(String templateId, String assigneeId, String documentBaseId, String documentBaseType) {
        this.templateId = templateId;
        this.assigneeId = assigneeId;
        this.documentBaseId = documentBaseId;
        this.documentBaseType = documentBaseType;

        loadData();
    }

    private void loadData() {
        DataManager dataManager = MyApp.getApp().getDataManager();
        setLoading(true);
        // The template callback builds controllers before clearing loading and updating the view,
        // so a view attached at that moment receives the fields together with the end of loading.
        dataManager.getBusinessProcessTemplate(templateId).subscribe(
                template -> {
                    businessProcessTemplate = template;
                    createControllers();
                    setLoading(false);
                    updateView();
                }, e -> {
                    // On failure no controllers are built, so later create attempts stop in
                    // mandatoryDataFieldsInvalid with the server error.
                    Utils.logException(this, e);
                    setLoading(false);
                    if (mView != null) {
                        mView.showError(MyApp.getApp().getString(R.string.task_create_server_error));
                    }
                },
                () -> setLoading(false)
        );
    }

    private void subscribeAttachmentsForView() {
        // Clearing first keeps repeated setView calls from stacking subscriptions to the same
        // stream.
        attachmentDisposable.clear();
        attachmentDisposable.add(fileAttachmentInteractor.subscribeAttachmentsForView()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        filesToShow -> {
                            // The ids are refreshed before the view, so the id list is current
                            // even while no view is attached.
                            updateAttachmentsIds(filesToShow);
                            if (mView != null) {
                                mView.updateAttachments(filesToShow);
                            }
                        },
                        error -> Utils.logException(this, error)
                )
        );
    }

    private void updateAttachmentsIds(List<FileAttachmentForView> filesToShow) {
        attachmentIds.clear();
        for (FileAttachmentForView fileAttachmentForView : filesToShow) {
            // Only entries whose state is ATTACHMENT_FILE_STATE_CONTENT are counted; for example,
            // three files with two in that state give two ids in the request.
            if (fileAttachmentForView.getState() == FileAttachmentForView.ATTACHMENT_FILE_STATE_CONTENT) {
                attachmentIds.add(fileAttachmentForView.getId());
            }
        }
    }

    private void createControllers() {
        DataFieldControllerFactory factory = new DataFieldControllerFactory();
        List<DataFieldController> localDataFieldControllers = new ArrayList<>();

        for (TaskDataField taskDataField : businessProcessTemplate.getTaskDataFields()) {
            // A preselected assignee from the fragment arguments is written as the default value
            // of the field with id "assigner" before its controller is built.
            if (assigneeId != null && taskDataField.getId().equals("assigner")) {
                taskDataField.setDefaultValues(assigneeId);
            }

            DataFieldController controller = factory.create(taskDataField);
            // Each controller reports its value changes to onDataFieldValueSetted.
            controller.setDataFieldValueListener(this);

            localDataFieldControllers.add(controller);
        }

        // Built in a local list and assigned once, so the field never holds a partly built list.
        dataFieldControllers = localDataFieldControllers;
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (dataFieldControllers != null) {
            for (DataFieldController dataFieldController : dataFieldControllers) {
                dataFieldController.onDestroy();
            }
        }
    }

    public void addNewFileClicked() {
        if (mView != null)
            mView.openChooseFileDialog();
    }

    public void removeFileClicked(String fileId) {
        fileAttachmentInteractor.removeUploadedFile(fileId);
    }

    public void addNewFile(Uri fileUri) {
        if (fileUri != null) {
            // The upload result is discarded here; the view's file list is refreshed only through
            // the stream subscribed in subscribeAttachmentsForView.
            fileAttachmentInteractor.uploadFile(fileUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            attachmentData -> {
                            },
                            error -> Utils.logException(this, error)
                    );
        }
    }

    @Override
    public void setView(TaskCreateView view) {
        super.setView(view);
        updateView();
        // Attachment updates are received only while a view is attached; detaching clears the
        // subscription, and the next setView subscribes again.
        if (view != null) {
            subscribeAttachmentsForView();
        } else {
            attachmentDisposable.clear();
        }
    }

    private void updateView() {
        if (mView != null)
            mView.setLoading(loading);
        if (mView != null && businessProcessTemplate != null) {
            mView.showFields(dataFieldControllers);
        }
    }

    @Override
    public void onDataFieldValueSetted(TaskDataField taskDataField, DataFieldValue dataFieldValue) {
        // Types other than IMPORTANCE, SELECT and MULTI_SELECT do not change the theme.
        switch (taskDataField.getType()) {
            case IMPORTANCE:
                Importance importance = (Importance) dataFieldValue.getValue();
                mView.setTheme(importance);
                break;
            case SELECT:
            case MULTI_SELECT:
                // After a select change, the theme is re-applied from the current value of every
                // importance controller.
                for (DataFieldController dataFieldController : dataFieldControllers) {
                    if (dataFieldController instanceof ImportanceDataFieldController) {
                        DataFieldValue controllerValue = dataFieldController.getValue();
                        Importance controllerImportance = (Importance) controllerValue.getValue();
                        mView.setTheme(controllerImportance);
                    }
                }
                break;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (mView != null)
            mView.setLoading(loading);
    }

    /**
     * Runs only after validation passes; on success it announces an EventEntityCreated for Task on
     * the bus and closes the view, a false result shows the server error, and an error offers the
     * asynchronous fallback dialog.
     */
    public void createTaskSyncronized() {
        if (!mandatoryDataFieldsInvalid()) {
            setLoading(true);
            Map<String, Object> data = extractData();
            TaskCreateBody taskCreateBody = getTaskCreateBody(data);

            DataManager dataManager = MyApp.getApp().getDataManager();
            dataManager.createTask(taskCreateBody).subscribe(new DisposableObserver<Boolean>() {
                @Override
                public void onNext(@NonNull Boolean success) {
                    if (success) {
                        MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventEntityCreated(Task.class));
                        if (mView != null) {
                            mView.close();
                        }
                        setLoading(false);
                    } else {
                        setLoading(false);
                        if (mView != null) {
                            mView.showError(MyApp.getApp().getString(R.string.task_create_server_error));
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    Utils.logException(TaskCreatePresenter.this, e);
                    setLoading(false);
                    if (mView != null) {
                        mView.showCreateUnsyncronizedDialog();
                    }
                }

                // Loading has already been cleared in onNext or onError, so completion has nothing
                // left to do.
                @Override
                public void onComplete() {

                }
            });
        }
    }

    @android.support.annotation.NonNull
    private TaskCreateBody getTaskCreateBody(Map<String, Object> data) {
        TaskCreateBody taskCreateBody = new TaskCreateBody();
        taskCreateBody.setBusinessProcessTemplateId(templateId);
        taskCreateBody.setData(data);
        // Current time in whole seconds, narrowed to int; for example, 5,250 ms gives 5.
        taskCreateBody.setOutgoingDateTime((int) (System.currentTimeMillis() / 1000));
        taskCreateBody.setAttachments(attachmentIds);

        // A document base is attached only when both its id and type are non-null and non-empty.
        if (documentBaseId != null && !documentBaseId.isEmpty() && documentBaseType != null && !documentBaseType.isEmpty()) {
            taskCreateBody.setDocumentBase(new DocumentBase(documentBaseId, documentBaseType));
        }
        return taskCreateBody;
    }

    @android.support.annotation.NonNull
    private Map<String, Object> extractData() {
        Map<String, Object> data = new HashMap<>();
        for (DataFieldController dataFieldController : dataFieldControllers) {
            DataFieldValue value = dataFieldController.getValue();
            // Values that are null or print as an empty string are left out; a value such as 0
            // prints as "0" and is kept.
            boolean isEmpty = value == null || value.getValue() == null || TextUtils.isEmpty(value.getValue().toString());
            if (!isEmpty) {
                // Keys are the value titles, so if two controllers share a title, the one later in
                // the list overwrites the earlier one.
                data.put(value.getTitle(), value.getValue());
            }
        }
        return data;
    }

    /**
     * Called when the people-select screen closes, because theme changes are ignored while it is
     * open; the colour is re-applied from the importance controllers' current values.
     */
    public void onPeopleSelectLifecycleEvent() {
        if (mView != null && dataFieldControllers != null) {
            for (DataFieldController controller : dataFieldControllers) {
                if (controller instanceof ImportanceDataFieldController) {
                    Importance imp = (Importance) controller.getValue().getValue();
                    mView.setTheme(imp);
                }
            }
        }
    }

    /**
     * Unlike the synchronous path, this path does not set loading at the start; loading is cleared
     * only in the completion callback.
     */
    public void createTaskAsync() {
        if (!mandatoryDataFieldsInvalid()) {
            Map<String, Object> data = extractData();
            TaskCreateBody taskCreateBody = getTaskCreateBody(data);

            DataManager dataManager = MyApp.getApp().getDataManager();
            dataManager.createTaskAsync(taskCreateBody).subscribe(
                    (success) -> {
                        MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventEntityCreated(Task.class));
                        if (mView != null) {
                            mView.close();
                        }
                    },
                    (throwable) -> {
                        Utils.logException(this, throwable);
                        if (mView != null) {
                            mView.showError(MyApp.getApp().getString(R.string.task_create_async_creating_error));
                        }
                    },
                    () -> setLoading(false)
            );
        }
    }

    /**
     * Returns true, after showing an error, when creation must not proceed: either the template
     * never loaded or a required field is invalid.
     */
    private boolean mandatoryDataFieldsInvalid() {
        if (businessProcessTemplate == null) {
            mView.showError(MyApp.getApp().getString(R.string.task_create_server_error));
            return true;
        }
        boolean someControllersInvalid = displayErrorsInDataFields();
        if (someControllersInvalid) {
            mView.showError(MyApp.getApp().getResources().getString(R.string.fill_all_fields_error));
            return true;
        }
        return false;
    }

    private boolean displayErrorsInDataFields() {
        boolean someControllersInvalid = false;
        // Every controller is visited with no early exit, so all invalid required fields are
        // marked together and earlier error marks on now-valid fields are cleared.
        for (DataFieldController controller : dataFieldControllers) {
            if (controller.getTaskDataField().isRequired() && controller.isInvalid()) {
                someControllersInvalid = true;
                controller.displayError(true);
            } else {
                controller.displayError(false);
            }
        }
        return someControllersInvalid;
    }

    private TitleDataFieldController getTitleDataField() {
        TitleDataFieldController controller = null;
        // If several title controllers exist, the last one in the list is returned.
        for (DataFieldController iterateController : dataFieldControllers) {
            if (iterateController instanceof TitleDataFieldController) {
                controller = (TitleDataFieldController) iterateController;
            }
        }
        return controller;
    }

    public String getTitle() {
        TitleDataFieldController controller = getTitleDataField();
        // Falls back to the default title when there is no title controller or its value is empty.
        return (controller != null && !TextUtils.isEmpty((CharSequence) controller.getValue().getValue()))
                ? controller.getValue().getValue() : MyApp.getApp().getString(R.string.task_create_default_title);
    }

    /**
     * Called from the fragment's onDestroyView so the controllers release their views while they
     * stay alive for the next view.
     */
    public void viewDestroyed() {
        if (dataFieldControllers != null) {
            for (DataFieldController dataFieldController : dataFieldControllers) {
                dataFieldController.viewDestroyed();
            }
        }
    }
}
