/*
 * Hosts the task-creation form and acts as the view for TaskCreatePresenter, which it builds in
 * onCreate from the fragment arguments and keeps across configuration changes through instance
 * retention. Once the layout exists, it attaches itself to the presenter, wires the attachment
 * list and toolbar menu to presenter calls, and listens on the app bus for people-select lifecycle
 * events. The presenter drives the screen back through the TaskCreateView callbacks: field layout,
 * importance colours, loading state, attachments, the fallback dialog and closing. Teardown is
 * split: onDestroyView detaches the view and disposes the bus subscription, while onDestroy frees
 * the presenter's controllers.
 */
package ru.wellalix.ceoboard.ui.tasks.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.peoples.people_select.PeopleSelectLifecycleEvent;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesList;
import ru.wellalix.ceoboard.ui.widget.dialogs.AlertDialogFragment;

public class TaskCreateFragment extends BaseFragment implements TaskCreateView {
    /**
     * Argument keys that onCreate reads; the template id selects the business process template,
     * and the assigner id becomes the default value of the field with id "assigner".
     */
    public static final String ARG_TEMPLATE_ID = "ARG_TEMPLATE_ID";
    public static final String ARG_ASSIGNER_ID = "ARG_ASSIGNER_ID";
    /**
     * Matched in onActivityResult so that only the file chooser's result reaches the presenter.
     */
    private static final int CHOOSE_FILE_REQUEST_CODE = 127;

    private Toolbar mToolbar;
    private ViewGroup mFieldsContainer;
    private ViewGroup mThemeDateContainer;
    private TaskCreatePresenter mPresenter;
    /**
     * Bound to the main looper so setTheme's delayed colour change runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between the people-select ON_CREATE event and its ON_CLOSE or ON_DESTROY event; while
     * it is set, setTheme does nothing.
     */
    private boolean mPeopleSelectStarted;
    private ProgressBar progressBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private AppBarLayout mAppBar;
    private AttachmentFilesList attachmentFilesList;
    private CompositeDisposable peopleSelectEventSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mPresenter, and the controllers and loaded template it
        // holds, alive across configuration changes, so the null check below does not rebuild it.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null && mPresenter == null) {
            String templateId = args.getString(ARG_TEMPLATE_ID);
            String assignerId = args.getString(ARG_ASSIGNER_ID);
            // These two keys are read as plain strings; the presenter attaches a document base to
            // the request only when both are non-empty.
            String docId = args.getString("BASE_DOCUMENT_ID_KEY");
            String docType = args.getString("BASE_DOCUMENT_TYPE_KEY");

            // The presenter constructor starts loading the template at once, before any view is
            // attached.
            mPresenter = new TaskCreatePresenter(templateId, assignerId, docId, docType);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_create, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appBar = view.findViewById(R.id.appbar);
        mToolbar = view.findViewById(R.id.toolbar);
        mFieldsContainer = view.findViewById(R.id.vgpContainer);
        mThemeDateContainer = view.findViewById(R.id.themeDateContainer);
        progressBar = view.findViewById(R.id.progress_bar);
        mAppBar = view.findViewById(R.id.appbar);

        mToolbar.setTitle(R.string.task_create_new);

        collapsingToolbar = view.findViewById(R.id.toolbar_layout);

        attachmentFilesList = view.findViewById(R.id.filesList);
        // Puts the list in add mode; its add, remove and upload callbacks all go straight to the
        // presenter.
        attachmentFilesList.setAddAttachmentsFilesMode(true);
        attachmentFilesList.setOnAddFileClickListener(() -> mPresenter.addNewFileClicked());
        attachmentFilesList.setRemoveFileClickListener(fileId -> mPresenter.removeFileClicked(fileId));
        attachmentFilesList.setUploadFileClickListener(uri -> mPresenter.addNewFile(uri));

        setUpMenu();
        // Attaching the view makes the presenter push its current loading state, push the fields
        // if the template has already loaded, and subscribe to attachment updates.
        mPresenter.setView(this);
        peopleSelectEventSubscription = new CompositeDisposable();
        // Bus events are routed to onEvent. This subscription is disposed in close() and onDestroyView().
        MyApp.getApp().getDataManager().registerSubscription(peopleSelectEventSubscription, this::onEvent);
        // Shows the presenter's title only while the app bar is collapsed and clears it while
        // expanded, so the text appears just in the collapsed toolbar.
        mAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                mToolbar.setTitle(mPresenter.getTitle());
            } else {
                mToolbar.setTitle("");
            }
        });
    }

    /**
     * Tracks the people-select screen. ON_CREATE marks it started, and setTheme is ignored while it
     * is open. ON_DESTROY and ON_CLOSE end it and ask the presenter to reapply the importance theme.
     */
    private void onEvent(Object event) {
        if (event instanceof PeopleSelectLifecycleEvent) {
            PeopleSelectLifecycleEvent psle = (PeopleSelectLifecycleEvent) event;
            if (psle.state == PeopleSelectLifecycleEvent.ON_CREATE) {
                mPeopleSelectStarted = true;
            } else if (psle.state == PeopleSelectLifecycleEvent.ON_CLOSE || psle.state == PeopleSelectLifecycleEvent.ON_DESTROY) {
                mPeopleSelectStarted = false;
                mPresenter.onPeopleSelectLifecycleEvent();
            }
        }
    }

    private void setUpMenu() {
        // Clearing before inflating stops menu items from being added twice when the view is
        // recreated.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_order_create);
        mToolbar.setOnMenuItemClickListener(item -> {
            // Every menu item triggers the synchronous create, which validates the fields first.
            mPresenter.createTaskSyncronized();
            return true;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super is intentionally not called
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is detached before the controllers are told their views are gone, so no
        // presenter callback reaches this fragment after this point.
        mPresenter.setView(null);
        mPresenter.viewDestroyed();
        if (peopleSelectEventSubscription != null) {
            peopleSelectEventSubscription.dispose();
        }

        hideKeyBoard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs only when the fragment is really destroyed, which under retention is not on a
        // configuration change, so the controllers survive rotation.
        mPresenter.freeResources();
    }

    @Override
    public void showFields(List<DataFieldController> controllers) {
        boolean hasTitle = false;
        boolean hasDeadline = false;
        // Moves "title" first, then "deadline", and leaves the others in their relative order
        // because Collections.sort is stable; for example [a, deadline, title, b] becomes [title,
        // deadline, a, b].
        Collections.sort(controllers, (lhs, rhs) -> {
            if (lhs.getTaskDataField().getId().equals("title") && !rhs.getTaskDataField().getId().equals("title"))
                return -1;
            else if (!lhs.getTaskDataField().getId().equals("title") && rhs.getTaskDataField().getId().equals("title"))
                return 1;
            else if (lhs.getTaskDataField().getId().equals("deadline") && !rhs.getTaskDataField().getId().equals("deadline"))
                return -1;
            else if (!lhs.getTaskDataField().getId().equals("deadline") && rhs.getTaskDataField().getId().equals("deadline"))
                return 1;
            return 0;
        });

        // Both containers are emptied first because showFields runs again each time a view is
        // attached.
        mFieldsContainer.removeAllViews();
        mThemeDateContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            if (mFieldsContainer != null) {
                for (DataFieldController controller : controllers) {
                    // Only the first "title" and the first "deadline" controller go into the
                    // theme/date container; any duplicates fall through to the main fields
                    // container.
                    if (!hasTitle && controller.getTaskDataField().getId().equals("title")) {
                        hasTitle = true;
                        controller.inflate(inflater, mThemeDateContainer);
                    } else if (!hasDeadline && controller.getTaskDataField().getId().equals("deadline")) {
                        hasDeadline = true;
                        controller.inflate(inflater, mThemeDateContainer);
                    } else
                        controller.inflate(inflater, mFieldsContainer);
                }
            }
        } catch (Throwable e) {
            // An exception stops the loop, so controllers after the failing one are not inflated,
            // but the container visibility below is still set.
            e.printStackTrace();
        }
        // The theme/date container is shown only when it received a title or deadline field, so no
        // empty block is left above the form.
        if (hasTitle || hasDeadline) {
            mThemeDateContainer.setVisibility(View.VISIBLE);
        } else {
            mThemeDateContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTheme(Importance importance) {
        if (!mPeopleSelectStarted) {
            // The colour change is posted 100 ms later on the main looper; the fragment's context
            // is read inside the posted task, not when setTheme is called.
            handler.postDelayed(() -> {
                int color = 0;
                int statusBarColor = 0;
                switch (importance) {
                    case LOW:
                        color = getContext().getResources().getColor(R.color.dialog_grey_background);
                        // For LOW and HIGH the status bar colour is computed from the background
                        // colour int by subtracting a fixed value; NORMAL uses the transparent
                        // colour resource instead.
                        statusBarColor = color - 1052688;
                        break;
                    case NORMAL:
                        color = getContext().getResources().getColor(R.color.primary);
                        statusBarColor = getResources().getColor(R.color.transparent_full);
                        break;
                    case HIGH:
                        color = getContext().getResources().getColor(R.color.dialog_orange_background);
                        statusBarColor = color - 1052688;
                        break;
                }
                // The app bar, the collapsing toolbar scrim and the toolbar all get the same
                // colour so the header looks the same whether it is expanded or collapsed.
                setColorStatusBar(statusBarColor);
                appBar.setBackgroundColor(color);
                collapsingToolbar.setContentScrimColor(color);
                mToolbar.setBackgroundColor(color);
            }, 100);
        }
    }

    @Override
    public void close() {
        // The screen leaves through the activity's back handling, and the bus subscription is then
        // disposed here as well as in onDestroyView.
        getActivity().onBackPressed();
        if (peopleSelectEventSubscription != null) {
            peopleSelectEventSubscription.dispose();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        runOnUiThread(() -> {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // Showing is immediate but hiding waits 100 ms.
                progressBar.postDelayed(() -> progressBar.setVisibility(View.GONE), 100);
            }
        });
    }

    @Override
    public void showCreateUnsyncronizedDialog() {
        String title = getString(R.string.task_create_dialog_save_title);
        String message = getString(R.string.task_create_dialog_save_message);
        String button1String = getString(R.string.task_create_dialog_save_btn_ok);
        String button2String = getString(R.string.task_create_dialog_save_btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(button1String, (dialog, which) -> {
            mPresenter.createTaskAsync();
        });
        builder.setNegativeButton(button2String, (dialog, which) -> dialog.cancel());

        builder.setCancelable(true);

        // Wrapping the builder in a dialog fragment lets the fragment manager own and show the
        // dialog.
        AlertDialogFragment alertDialogFragmentAll = AlertDialogFragment.newInstance();
        alertDialogFragmentAll.setBuilder(builder);
        alertDialogFragmentAll.show(getActivity().getSupportFragmentManager(), "fragmament");
    }

    @Override
    public void updateAttachments(List<FileAttachmentForView> attachments) {
        if (attachments != null) {
            attachmentFilesList.updateAttachments(attachments);
        }
    }

    @Override
    public void openChooseFileDialog() {
        // Asks for content of any MIME type through a system chooser; the result comes back in
        // onActivityResult.
        Intent intent = new Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.attachments_choose_file_dialog_title)),
                CHOOSE_FILE_REQUEST_CODE
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picked content Uri is passed to the presenter, which ignores a null Uri.
            mPresenter.addNewFile(data.getData());
        }
    }
}
