/*
 * Shows the description page of a task: its text, base document, author, auditor, business process
 * and file attachments. Two presenters feed it: TaskDescriptionPresenter handles the text and the
 * base document, and TaskDetailsPresenter handles people, process and attachments. Both are
 * created in onCreate, attached and asked for data in onViewCreated, and released in onDestroy.
 * Taps on the author, auditor, attachments and the open-document button go back to the matching
 * presenter, which calls view methods here to navigate or show errors. The task id travels in the
 * fragment arguments, set by newInstance.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.description;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesList;

public class TaskDescriptionFragment extends PageFragment implements TaskDescriptionView, TaskDetailsView {
    private static final String ARGUMENT_TASK_ID = "TASK ID";

    // region Осовные вью для данных задачи
    // Описание задачи
    private TextView mDescriptionTv;
    // Базовый документ
    private TextView mDocumentBaseName;
    private View mDocumentBase;
    private View mDocumentBaseOpen;
    // Постановщик задачи
    private TextView mAuthorName;
    private ImageView mAuthorPhoto;
    private ViewGroup mAuthorClickable;
    // Аудитор задачи
    private TextView mAuditorName;
    private ImageView mAuditorPhoto;
    private ViewGroup mAuditorClickable;
    // Бизнес-процесс задачи
    private TextView mProcessName;
    private ProgressBar progressBar;
    private TaskDescriptionPresenter mPresenter;
    //endregion

    private AttachmentFilesList attachmentFilesList;

    private TaskDetailsPresenter mDetailsPresenter;

    // region Методы жизненного цикла фрагмента
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenters are made once per fragment instance, so they outlive view recreation and are
        // only released in onDestroy.
        mPresenter = new TaskDescriptionPresenter();
        mDetailsPresenter = new TaskDetailsPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_description, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup happens before any presenter is attached, because presenter callbacks
        // write straight into these fields.
        mDescriptionTv = view.findViewById(R.id.description);
        mDocumentBaseName = view.findViewById(R.id.document_name);
        mAuthorName = view.findViewById(R.id.authorName);
        mAuthorPhoto = view.findViewById(R.id.authorPhoto);
        mAuditorName = view.findViewById(R.id.auditorName);
        mAuditorPhoto = view.findViewById(R.id.auditorPhoto);
        mProcessName = view.findViewById(R.id.processName);
        progressBar = view.findViewById(R.id.progress_bar);
        mDocumentBase = view.findViewById(R.id.document_base);
        mDocumentBaseOpen = view.findViewById(R.id.open_document);
        mAuthorClickable = view.findViewById(R.id.authorClickable);
        mAuditorClickable = view.findViewById(R.id.auditorClickable);

        mAuthorClickable.setOnClickListener((v) -> mDetailsPresenter.authorClicked());
        // The author row starts hidden; showTaskAuthor shows it once there is an author.
        mAuthorClickable.setVisibility(View.GONE);
        mAuditorClickable.setOnClickListener((v) -> mDetailsPresenter.auditorClicked());
        mDocumentBaseOpen.setOnClickListener((v) -> {});

        attachmentFilesList = view.findViewById(R.id.attachments_list);
        // Each tapped file id goes to the details presenter, which starts a download only once a
        // task with attachments has been loaded.
        attachmentFilesList.setOnFileClickListener((id) -> mDetailsPresenter.downloadFile(id));

        // R.id.open_document is the same view as mDocumentBaseOpen, so this listener replaces the
        // empty one set above.
        view.findViewById(R.id.open_document).setOnClickListener((v) -> {
            mPresenter.openBaseDocumentClicked();
        });

        // In each pair, setView comes before requestData so that results arriving at once can
        // reach this view; the details presenter also starts listening for attachment lists inside
        // setView.
        mPresenter.setView(this);
        // Requires arguments from newInstance; without them getArguments() returns null and this
        // call throws.
        mPresenter.requestData(getArguments().getString(ARGUMENT_TASK_ID));

        mDetailsPresenter.setView(this);
        mDetailsPresenter.requestData(getArguments().getString(ARGUMENT_TASK_ID));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.freeResources();
        mDetailsPresenter.freeResources();
    }
    //endregion

    /**
     * Возвращает название страницы
     *
     * @return Название страницы
     */
    @Override public String getPageTitle() {
        return MyApp.getApp().getString(R.string.task_description_page_title);
    }

    /**
     * Возвращает новый экземпляр фрагмента с описанием задачи
     *
     * @param taskId ID задачи
     * @return Возвращает этот фрагмент
     */
    public static TaskDescriptionFragment newInstance(String taskId) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_TASK_ID, taskId);
        TaskDescriptionFragment fragment = new TaskDescriptionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // region Методы для взаимодействия с основным списоком вложений и основным документом задачи и тд
    @Override
    public void showDescription(String description) {
        // Null or empty text leaves whatever the view already shows.
        if (!TextUtils.isEmpty(description)) {
            mDescriptionTv.setText(description);
        }
    }

    @Override
    public void showRootDocument(String rootDocument) {
        // The whole base-document block is hidden when the task has none, for example null or an
        // empty string; otherwise the block becomes visible and shows the name.
        if (TextUtils.isEmpty(rootDocument)) {
            mDocumentBase.setVisibility(View.GONE);
        } else {
            mDocumentBase.setVisibility(View.VISIBLE);
            mDocumentBaseName.setText(rootDocument);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The progress helper is created lazily on first use and then reused for every later call.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
        }
        progressDeterminate.startOrUpdate(loading, progressBar);
    }

    @Override
    public void showBusinessProcess(BusinessProcessType buisnesProcessType) {
        // A null process leaves the current text unchanged.
        if (buisnesProcessType != null) {
            mProcessName.setText(buisnesProcessType.getTitle());
        }
    }

    @Override
    public void showTaskAuditor(People auditor) {
        if (auditor != null) {
            mAuditorName.setText(auditor.getName());
            // Loads the photo with caching and shows an initials placeholder tinted with the
            // primary colour meanwhile; a corner radius of 360 with zero margin turns a square
            // photo up to 720 px wide into a circle.
            Utils.loadImageWithCaching(auditor.getPhoto(),
                    mAuditorPhoto,
                    Utils.getPlaceholderDrawableByInitialLetters(auditor, -1,
                            ContextCompat.getColor(mAuditorPhoto.getContext(),
                                    R.color.colorPrimary)),
                    new RoundedCornersTransformation(360, 0));
        }
    }

    @Override
    public void showTaskAuthor(People author) {
        if (author != null) {
            // The row was hidden in onViewCreated and only appears once a non-null author arrives.
            mAuthorClickable.setVisibility(View.VISIBLE);
            mAuthorName.setText(author.getName());
            Utils.loadImageWithCaching(author.getPhoto(),
                    mAuthorPhoto,
                    Utils.getPlaceholderDrawableByInitialLetters(author, -1,
                            ContextCompat.getColor(mAuthorPhoto.getContext(), R.color.colorPrimary)),
                    new RoundedCornersTransformation(360, 0));
        }
    }

    @Override
    public void openPeople(People people) {
        // The person id goes under People.ID_PEOPLE, and the person screen replaces the center
        // pane of the activity, which must implement FragmentNavigator or the cast throws
        // ClassCastException.
        Bundle args = new Bundle();
        args.putString(People.ID_PEOPLE, people.getId());
        args.putBoolean("ARG_FOR_REPORT_INFO", true);
        ((FragmentNavigator) getActivity()).replaceFragment(PeopleInfoFragment.class, args, FragmentType.CENTER);
    }

    @Override
    public void updateAttachments(List<FileAttachmentForView> attachments) {
        if (attachments != null) {
            // A null list is ignored, so the previous attachments stay on screen.
            attachmentFilesList.updateAttachments(attachments);
        }
    }
    // endregion

    //region Реализация интерфейса DocumentBaseView
    @Override
    public void openBaseDocument(@NonNull Class classType, Bundle arguments) {
        ((FragmentNavigator) getActivity()).addFragment(classType, arguments, FragmentType.INFO);
    }

    @Override
    public void openReport(Report report) {
        // Only the report's id, title and type are handed to ReportsUtils, which opens the report
        // through the activity's navigator.
        ReportsUtils.openReport(
                (FragmentNavigator) getActivity(), report.getRepid(), report.getTitle(),
                report.getType());
    }

    @Override
    public void enableButtonDocumentBase(boolean enable) {
        // The description presenter disables the button while a report is being fetched, so
        // repeated taps do not start parallel loads.
        mDocumentBaseOpen.setEnabled(enable);
    }

    @Override
    public void openBaseDocumentError() {
        // getString needs the fragment to be attached to a context.
        showError(getString(R.string.open_document_base_error));
    }
    //endregion
}
