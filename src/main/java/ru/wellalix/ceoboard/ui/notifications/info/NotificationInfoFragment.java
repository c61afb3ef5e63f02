/*
 * Shows one notification in a collapsing app bar screen and passes user actions to
 * NotificationInfoPresenter. onViewCreated binds the views, attaches this fragment to the
 * presenter and asks it to load the notification named in the arguments. The presenter calls back
 * through the NotificationInfoView methods to fill in the text, color the bar by priority, list
 * attachments and open the base document or a report. The title goes either in the toolbar or in a
 * separate text view, depending on whether it fits the toolbar width. The pre-draw listener,
 * displayNotification and the app-bar offset listener share toolbarWidth, mTitle and mIsValidate
 * to keep that choice.
 */
package ru.wellalix.ceoboard.ui.notifications.info;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.widget.PeopleLabel;
import ru.wellalix.ceoboard.ui.widget.WrappedWidthTextView;
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesList;
import ru.wellalix.ceoboard.ui.widget.dialogs.AlertDialogFragment;

public class NotificationInfoFragment extends BaseFragment implements NotificationInfoView {

    /**
     * Title size in sp that validateTitleForToolbar converts to pixels before measuring the title.
     */
    public static final int TEXT_SIZE_IN_SP = 20;
    /**
     * Formats dates as day, abbreviated month, year with a literal suffix, then 24-hour time,
     * using the device's default locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy г., HH:mm");
    private NotificationInfoPresenter mPresenter;

    /**
     * Argument key for the id of the notification to load; onViewCreated reads it together with
     * ISCREATED.
     */
    public static final String NOTIFICATION_ID_TAG = "@RFG NOTIFICATION ID";
    private Toolbar mToolbar;
    private WrappedWidthTextView mTitleToolbar;
    private TextView description;
    private ViewGroup mPeopleLabelContainer;
    private TextView date;
    private TextView group;
    /**
     * Status-bar color set by paintItPriorityColor; a priority outside the three known values
     * leaves the previous value in place.
     */
    private int colorStatusBar;
    /**
     * Boolean argument: true loads through the created-notification lookup and hides the delete
     * action, false uses the other lookup and offers deletion.
     */
    public static final String ISCREATED = "IS_CREATED";

    private AttachmentFilesList attachmentFilesList;
    private ProgressBar progressBar;

    private CollapsingToolbarLayout toolbarLayout;
    private AppBarLayout mAppBar;

    private View mDocumentBase;
    private TextView mDocumentBaseName;
    private View mDocumentBaseOpen;

    /**
     * Width in pixels left for the title once 128 dp is taken off the toolbar width. It stays -1
     * until the first pre-draw pass, and while it is negative every title check returns
     * VALIDATE_NO_INFO.
     */
    private int toolbarWidth = -1;

    /**
     * Possible results of the last title check: not measured yet, the title fits the toolbar, or
     * it does not.
     */
    private static final int VALIDATE_NO_INFO = 0;
    private static final int VALIDATE_TRUE = 1;
    private static final int VALIDATE_FALSE = 2;

    private int mIsValidate = VALIDATE_NO_INFO;
    /**
     * Title of the loaded notification. It is null until displayNotification runs, and that keeps
     * the pre-draw listener registered.
     */
    private String mTitle = null;
    public static final String TITLE_GROUP = "TITLE_GROUP";

    /**
     * Runs before each frame and refreshes toolbarWidth. Once a title exists, it makes the fit
     * decision with a real width, which covers the case where displayNotification ran before
     * layout and got VALIDATE_NO_INFO. Returning true lets the frame draw.
     */
    ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // For example, a toolbar measured at 1080 px, with 128 dp converting to 384 px, leaves
            // 696 px for the title.
            toolbarWidth = mToolbar.getMeasuredWidth() - UiUtils.dpToPx(128);
            if (mTitle != null){
                mIsValidate = validateTitleForToolbar(TEXT_SIZE_IN_SP, mTitle);
                if (mIsValidate == VALIDATE_TRUE){
                    mToolbar.setTitle(mTitleToolbar.getText());
                    mTitleToolbar.setVisibility(View.GONE);
                } else  if (mIsValidate == VALIDATE_FALSE){
                    mToolbar.setTitle("");
                    mTitleToolbar.setVisibility(View.VISIBLE);
                }
                // The listener removes itself once the title has arrived and been checked. Until
                // then it keeps running on every frame.
                mToolbar.getViewTreeObserver()
                        .removeOnPreDrawListener(onPreDrawListener);
            }
            return true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate does not run again on configuration changes,
        // so the same presenter and its subscriptions survive them.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mPresenter = new NotificationInfoPresenter();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Returning true consumes every touch on the root, so taps do not reach views underneath
        // this fragment.
        view.setOnTouchListener((view1, motionEvent) -> true);
        mAppBar = view.findViewById(R.id.materialupappbar);
        toolbarLayout = view.findViewById(R.id.toolbar_layout);
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_notification_info);
        progressBar = view.findViewById(R.id.progress_bar);
        mTitleToolbar = view.findViewById(R.id.titleToolBarNotification);
        description = view.findViewById(R.id.description);

        mPeopleLabelContainer = view.findViewById(R.id.people_label_container);
        date = view.findViewById(R.id.date);
        group = view.findViewById(R.id.group);
        attachmentFilesList = view.findViewById(R.id.attachmentFilesList);
        // A click on a file hands its id to the presenter, which starts the download.
        attachmentFilesList.setOnFileClickListener(fileAttachmentRealm -> {
            mPresenter.downloadFile(fileAttachmentRealm);
        });
        mDocumentBase  = view.findViewById(R.id.document_base);
        mDocumentBaseName = view.findViewById(R.id.document_name);
        mDocumentBaseOpen = view.findViewById(R.id.open_document);
        mDocumentBaseOpen.setOnClickListener(v -> {
            mPresenter.openBaseDocumentClicked();
        });
        // setView must run before loadData: it subscribes this view to attachment updates, and
        // loadData's callbacks report to the attached view.
        mPresenter.setView(this);
        mPresenter.loadData(getArguments().getString(NOTIFICATION_ID_TAG), getArguments().getBoolean(ISCREATED));

        // Opens the profile of the author that the presenter stored when the notification loaded;
        // the author is only known after loadData's callback has run.
        mPeopleLabelContainer.setOnClickListener(view1 ->
                showAuthorFragment(mPresenter.getAuthorToShow().getId())
        );


        // Deletion is offered only when ISCREATED is false; otherwise the action stays hidden and
        // no menu click handler is set.
        if (!getArguments().getBoolean(ISCREATED)) {
            mToolbar.getMenu().findItem(R.id.action_remove).setVisible(true);
            mToolbar.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_remove:
                        deleteNotification();
                        return true;
                    default:
                        return false;
                }
            });
        } else {
            mToolbar.getMenu().findItem(R.id.action_remove).setVisible(false);
        }
        ViewTreeObserver viewTreeObserver = mToolbar.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(onPreDrawListener);
        // Moves the title as the bar expands and collapses. wasOpened remembers whether the bar
        // was expanded at the previous offset, so the title is swapped only when that state
        // changes.
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean wasOpened = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                boolean isShow = true;
                if (!UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                    isShow = true;
                } else {isShow = false;}
                // Same state as before: a title that fits only sets the scrim trigger to twice the
                // toolbar height.
                if (wasOpened == isShow) {
                    if (mIsValidate == VALIDATE_TRUE){
                        toolbarLayout.setScrimVisibleHeightTrigger(mToolbar.getHeight() +
                                mToolbar.getHeight());
                    }
                } else {
                    // Just collapsed: the full title goes into the toolbar, whether or not it fit.
                    if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                        mToolbar.setTitle(mTitleToolbar.getText());
                    } else {
                        if (mIsValidate == VALIDATE_TRUE){
                            toolbarLayout.setScrimVisibleHeightTrigger(mToolbar.getHeight() +
                                    mToolbar.getHeight());
                            mToolbar.setTitle(mTitleToolbar.getText());
                        } else if (mIsValidate == VALIDATE_FALSE) {
                            mToolbar.setTitle("");
                            toolbarLayout.setScrimVisibleHeightTrigger(mToolbar.getHeight() + 1);
                        }
                    }
                }

                wasOpened = isShow;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Measures the text at sizeInSp with a Paint set to that pixel size and compares its bounds
     * with toolbarWidth. Before the toolbar has been measured it returns VALIDATE_NO_INFO.
     * Example: 20 sp at a scaled density of 3 gives 60 px text; bounds 700 px wide against a
     * toolbarWidth of 696 give VALIDATE_FALSE.
     */
    private int validateTitleForToolbar(int sizeInSp, String text) {
        int result = VALIDATE_NO_INFO;
        if (toolbarWidth >= 0) {
            float textSize = sizeInSp;
            Resources r = getResources();
            float pxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    r.getDisplayMetrics());
            Paint paint = new Paint();
            paint.setTextSize(pxTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            result = (bounds.width() <= toolbarWidth) ? VALIDATE_TRUE : VALIDATE_FALSE;
        }
        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter subscriptions are released here, not when the view is destroyed, because the
        // retained presenter outlives re-created views.
        mPresenter.freeResources();
    }

    /**
     * Opens the person profile screen for the given id, stored under the people-id key, with an
     * extra boolean flag added to the arguments.
     */
    public void showAuthorFragment(String reportId) {
        Bundle b = new Bundle();
        b.putString(People.ID_PEOPLE, reportId);
        b.putBoolean("ARG_FOR_REPORT_INFO", true);
        ((FragmentNavigator) getActivity()).addFragment(
                PeopleInfoFragment.class,
                b,
                FragmentType.CENTER
        );
    }

    /**
     * Asks for confirmation in a dialog fragment. Only the positive button calls the presenter;
     * cancel, back and outside taps just close the dialog.
     */
    public void deleteNotification() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMessage(getString(R.string.notification_info_delete_dialog_message));
        builder.setPositiveButton(getString(R.string.notification_info_delete_dialog_btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteNotification();
                    }
                });
        builder.setNegativeButton(getString(R.string.notification_info_delete_dialog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setCancelable(true);
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
        alertDialogFragment.setBuilder(builder);
        alertDialogFragment.show(getActivity().getSupportFragmentManager(), "DeleteFragment");
    }

    @Override
    public void displayNotification(Notification notification) {
        // A null notification leaves the screen unchanged.
        if (notification != null) {
            mTitleToolbar.setText(notification.getTitle());
            if (notification.getDescription() != null && !notification.getDescription().equals("")) {
                description.setText(notification.getDescription());
            } else {
                description.setText(getString(R.string.notification_info_default_notification));
            }
            // The date arrives in seconds and is scaled to milliseconds; for example, 60 becomes
            // 60000 ms.
            date.setText(sdf.format(new Date(notification.getDate() * 1000L)));
            group.setText(notification.getGroupTitle());
            paintItPriorityColor(notification.getImportance());
            People author = notification.getAuthor();
            if (notification.getAuthor() != null) {
                String nameString = author.getFirstname() + " " + author.getLastname();
                PeopleLabel.inflate(getContext(), mPeopleLabelContainer, nameString,
                        author.getPhoto());
            }
            mTitle = notification.getTitle();
            // If the toolbar has not been measured yet, this gives VALIDATE_NO_INFO and both
            // branches are skipped; the pre-draw listener then decides once toolbarWidth is known.
            mIsValidate = validateTitleForToolbar(TEXT_SIZE_IN_SP, mTitle);
                if (mIsValidate == VALIDATE_TRUE){
                    mToolbar.setTitle(mTitleToolbar.getText());
                    mTitleToolbar.setVisibility(View.GONE);
                } else if (mIsValidate == VALIDATE_FALSE){
                    mToolbar.setTitle("");
                    mTitleToolbar.setVisibility(View.VISIBLE);
                }
            // The base-document row is shown only when the notification links a document.
            if (notification.getDocumentBase() == null) {
                mDocumentBase.setVisibility(View.GONE);
            } else {
                mDocumentBase.setVisibility(View.VISIBLE);
                mDocumentBaseName.setText(notification.getDocumentBase().getTitle());
            }
        }
    }

    @Override
    public void closeFragment() {
        navigationOnClick(getView());
    }


    /**
     * Colors the app bar and its collapsed scrim by the priority "low", "normal" or "high". For
     * low and high, the status-bar color is the bar color minus 0x101010, so 0xFFEEEEEE becomes
     * 0xFFDEDEDE; normal uses the transparent_full resource. Any other value leaves the color at
     * 0.
     */
    public void paintItPriorityColor(String priority) {
        int color = 0;
        switch (priority) {
            case "low": {
                color = getContext().getResources().getColor(R.color.dialog_grey_background);
                // darker shade of the bar color for the status bar
                colorStatusBar = color - 0x101010;
                setColorStatusBar(color - 0x101010);
                break;
            }
            case "normal": {
                color = getContext().getResources().getColor(R.color.primary);
                colorStatusBar = getContext().getResources().getColor(R.color.transparent_full);
                break;
            }
            case "high": {
                color = getContext().getResources().getColor(R.color.dialog_orange_background);
                colorStatusBar = color - 0x101010;
                break;
            }
        }

        setColorStatusBar(colorStatusBar);
        mAppBar.setBackgroundColor(color);
        toolbarLayout.setContentScrimColor(color);
    }

    @Override
    public void updateAttachments(List<FileAttachmentForView> files) {
        attachmentFilesList.updateAttachments(files);
    }

    /**
     * Creates the progress helper on first use, then starts or updates the bar for the current
     * state.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
        }
        progressDeterminate.startOrUpdate(isLoading, progressBar);
    }

    /**
     * Opens the fragment class chosen for the base document in the info area, with the arguments
     * the presenter built.
     */
    @Override
    public void openBaseDocument(@NotNull Class clazz, Bundle args) {
        ((FragmentNavigator) getActivity()).addFragment(clazz, args, FragmentType.INFO);
    }

    /**
     * Reports go through the common report opener, using the report's id, title and type.
     */
    @Override
    public void openReport(Report report) {
        ReportsUtils.openReport((FragmentNavigator) getActivity(), report.getRepid(),
                report.getTitle(),report.getType());
    }

    /**
     * The presenter turns the button off while a report lookup runs, so repeated taps do not start
     * another lookup.
     */
    @Override
    public void enableButtonDocumentBase(boolean enable) {
        mDocumentBaseOpen.setEnabled(enable);
    }

    @Override
    public void openBaseDocumentError() {
        showError(getString(R.string.open_document_base_error));
    }
}
