/*
 * Shows one task's details: a collapsing app bar with the title, number, deadline and author
 * label, a tabbed pager of child pages, and a floating button that expands into the task's events.
 * onViewCreated wires the views and asks TaskInfoPresenter to load the task whose id is in the
 * arguments. The presenter then calls back through TaskInfoView to fill the header, menu and event
 * list, or to open other fragments. When the title measured at 20sp fits the toolbar width minus
 * 128dp, it goes into the toolbar and the separate title view is hidden; otherwise the toolbar
 * title is blanked and the separate view shown, and an app bar offset listener keeps toolbar title
 * and scrim trigger in step with that result. The presenter lives from onCreate to onDestroy,
 * while its link to the view is dropped in onDestroyView.
 */
package ru.wellalix.ceoboard.ui.tasks.info;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.h6ah4i.android.tablayouthelper.TabLayoutHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.tasks.actions.complete.TaskEventFragment;
import ru.wellalix.ceoboard.ui.tasks.actions.share.TaskShareFragment;
import ru.wellalix.ceoboard.ui.tasks.actions.static_actions.deadline_change.TaskDeadlineChangeFragment;
import ru.wellalix.ceoboard.ui.tasks.actions.static_actions.delegate.DelegateTaskFragment;
import ru.wellalix.ceoboard.ui.tasks.actions.static_actions.forward.TaskForwardFragment;
import ru.wellalix.ceoboard.ui.tasks.info.misc.EventFabController;
import ru.wellalix.ceoboard.ui.widget.PeopleLabel;

import timber.log.Timber;

/**
 * Implements BackPress so that a back press first collapses an expanded event menu before anything
 * else handles it.
 */
public class TaskInfoFragment extends BaseFragment implements TaskInfoView, BasePresenter.BackPress {

    /**
     * Argument key for the task id; it is read both to start loading and to build the pager
     * adapter, so callers must always supply it.
     */
    public static final String TASK_ID_KEY = "AXDFQ@#$R TASK LID";
    /**
     * Saved-state key recording whether the event menu was expanded when the state was saved.
     */
    public static final String FAB_CONTROLLER_IS_EXPANDED = "FAB_CONTROLLER_IS_EXPANDED";
    /**
     * Text size used only for measuring whether the title fits in the toolbar.
     */
    public static final int TEXT_SIZE_IN_SP = 20;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TaskInfoPagerAdapter taskInfoPagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewGroup peopleLabelContainer;
    private TaskInfoPresenter taskInfoPresenter;
    private TextView tvDeadLine;
    private TextView tvNumber;
    /**
     * Deadline format; task timestamps are in seconds and are multiplied by 1000 before being
     * formatted.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy г., HH:mm");
    /**
     * Shorter format for the creation time shown next to the task number.
     */
    private final SimpleDateFormat sdfForNumber = new SimpleDateFormat("dd MMM, HH:mm");
    private EventFabController eventFabController;
    /**
     * When true, onResume performs one back press and clears the flag.
     */
    private boolean backIfAttach = false;
    private TextView title;
    /**
     * Pixels available for a toolbar title, -1 until the pre-draw listener measures the toolbar;
     * while it is negative the fit check reports no information.
     */
    private int toolbarWidth = -1;
    private CollapsingToolbarLayout toolbarLayout;
    /**
     * Result of the last fit check, one of the three VALIDATE constants; VALIDATE_NO_INFO leaves
     * both title views unchanged.
     */
    private int isValidateValue = 0;
    private static final int VALIDATE_NO_INFO = 0;
    private static final int VALIDATE_TRUE = 1;
    private static final int VALIDATE_FALSE = 2;
    /**
     * Last displayed title, kept so the pre-draw listener can rerun the fit check when the data
     * arrives before the toolbar is measured.
     */
    private String titleForToolbar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so one presenter serves every view the fragment
        // creates until onDestroy frees it.
        taskInfoPresenter = new TaskInfoPresenter();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Что-бы клики и тачи не проходили дальше фрагмента
        view.setOnTouchListener((view1, motionEvent) -> true);

        title = view.findViewById(R.id.titleToolBarTask);

        toolbar = view.findViewById(R.id.toolbar);

        appBarLayout = view.findViewById(R.id.material_appbar);
        toolbarLayout = view.findViewById(R.id.toolbar_layout);
        tabLayout = view.findViewById(R.id.sliding_tabs);
        viewPager = view.findViewById(R.id.viewpager);

        tvDeadLine = view.findViewById(R.id.deadline);
        tvNumber = view.findViewById(R.id.number);
        peopleLabelContainer = view.findViewById(R.id.people_label_container);

        // The FAB controller must exist before loading starts and before the saved expanded state
        // is restored below, because initTaskEvents and the toggle both use it.
        setUpViewPager();
        setUpFabAndBottomSheetBehavior(view);
        taskInfoPresenter.setView(this);
        // getArguments() must be non-null and hold TASK_ID_KEY, or this line fails.
        taskInfoPresenter.startDataLoading(getArguments().getString(TASK_ID_KEY));

        if (savedInstanceState != null) {
            boolean fabControllerIsExpanded = savedInstanceState.getBoolean(FAB_CONTROLLER_IS_EXPANDED, false);
            // Toggles once only when the saved flag is true, reopening the menu after recreation.
            if (fabControllerIsExpanded) {
                eventFabController.toggle();
            }
        }

        // Reruns the fit check once the toolbar has a measured width.
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        vto.addOnPreDrawListener(onPreDrawListener);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Starts true for an expanded bar; compared with each new state to tell a transition
            // from a plain offset change.
            boolean wasOpened = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                boolean isOpened = UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset) ? false : true;
                // No open/collapsed transition: a fitting title keeps the scrim trigger at twice
                // the toolbar height, e.g. 56 + 56 = 112 px.
                if (wasOpened == isOpened) {
                    if (isValidateValue == VALIDATE_TRUE) {
                        toolbarLayout.setScrimVisibleHeightTrigger(toolbar.getHeight() + toolbar.getHeight());
                    }
                } else {
                    // Switching to collapsed always puts the title in the toolbar, whether or not
                    // it fits.
                    if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                        toolbar.setTitle(title.getText());
                    } else {
                        // Switching to expanded: a fitting title stays in the toolbar with the
                        // doubled trigger; a title that does not fit is cleared and the trigger
                        // becomes toolbar height + 1, so the scrim appears only once the bar is
                        // down to the toolbar; with no information nothing changes.
                        if (isValidateValue == VALIDATE_TRUE) {
                            toolbarLayout.setScrimVisibleHeightTrigger(toolbar.getHeight() + toolbar.getHeight());
                            toolbar.setTitle(title.getText());
                        } else if (isValidateValue == VALIDATE_FALSE) {
                            toolbar.setTitle("");
                            toolbarLayout.setScrimVisibleHeightTrigger(toolbar.getHeight() + 1);
                        }
                    }
                }
                wasOpened = isOpened;
            }
        });
    }

    /**
     * Runs before each draw of the toolbar's tree until it has checked a title.
     */
    ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The measured width minus 128dp converted by UiUtils.dpToPx; with a toolbar measured
            // narrower than that, the result is negative and the check reports no information.
            toolbarWidth = toolbar.getMeasuredWidth() - UiUtils.dpToPx(128);

            // With no title yet, the listener stays registered and tries again on the next draw;
            // returning true never cancels the draw.
            if (titleForToolbar != null) {
                isValidateValue = validateTitleForToolbar(TEXT_SIZE_IN_SP, titleForToolbar);

                if (isValidateValue == VALIDATE_TRUE) {
                    toolbar.setTitle(title.getText());
                    title.setVisibility(View.GONE);
                } else if (isValidateValue == VALIDATE_FALSE) {
                    toolbar.setTitle("");
                    title.setVisibility(View.VISIBLE);
                }
                // Removed after one check so later draws do not repeat the measurement.
                ViewTreeObserver vto = toolbar.getViewTreeObserver();
                vto.removeOnPreDrawListener(onPreDrawListener);
            }
            return true;
        }
    };

    /**
     * Converts the sp size to pixels with the display metrics, measures the text bounds with a
     * default Paint, and compares the bounds width with toolbarWidth. Example: bounds 600 px
     * against 696 px available gives VALIDATE_TRUE; 700 px gives VALIDATE_FALSE. Before
     * toolbarWidth is measured it returns VALIDATE_NO_INFO without measuring.
     */
    private int validateTitleForToolbar(int textSizeInSp, String text) {

        int isValidate = VALIDATE_NO_INFO;

        if (toolbarWidth >= 0) {

            Resources r = getResources();
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    textSizeInSp,
                    r.getDisplayMetrics()
            );


            Paint textPaint = new Paint();
            textPaint.setTextSize(px);
            Rect mTextBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), mTextBounds);

            isValidate = (mTextBounds.width() <= toolbarWidth) ? VALIDATE_TRUE : VALIDATE_FALSE;

        }
        return isValidate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated to restore the menu state.
        outState.putBoolean(FAB_CONTROLLER_IS_EXPANDED, eventFabController.isExpanded());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaches the view first so presenter callbacks that check for a view skip it after the
        // view is gone.
        taskInfoPresenter.setView(null);
        super.onDestroyView();
    }

    private void setUpFabAndBottomSheetBehavior(View view) {
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        ViewGroup bottomSheetContainer = (ViewGroup) view.findViewById(R.id.bottom_sheet);
        View shadow = view.findViewById(R.id.shadow);
        // The controller drives the FAB, the shadow and the bottom sheet that holds the event
        // entries.
        eventFabController = new EventFabController(fab, shadow, bottomSheetContainer);
    }

    private void setUpViewPager() {
        // The adapter is kept across view recreation and reattached to each new ViewPager; it
        // works on the child fragment manager.
        if (null == taskInfoPagerAdapter) {
            taskInfoPagerAdapter = new TaskInfoPagerAdapter(getChildFragmentManager(), getArguments().getString(TASK_ID_KEY));
        }
        viewPager.setAdapter(taskInfoPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        TabLayoutHelper tabLayoutHelper = new TabLayoutHelper(tabLayout, viewPager);
        // Lets the helper choose the tab mode to suit the tabs.
        tabLayoutHelper.setAutoAdjustTabModeEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's subscriptions only when the fragment itself is destroyed, not
        // when its view is.
        taskInfoPresenter.freeResources();
    }

    @Override
    public void displayTaskInfo(Task task) {
        // Only synchronized tasks get the action menu and the task number; the others show title,
        // deadline, author and colours.
        if (task.isSyncronized()) {
            displaySyncronizedTask(task);
        } else {
            displayUnsyncronizedTask(task);
        }
    }

    private void displayUnsyncronizedTask(Task task) {
        title.setText(task.getTitle());
        // Seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
        tvDeadLine.setText(sdf.format(new Date(task.getDeadline() * 1000L)));
        tvNumber.setVisibility(View.GONE);
        displayTaskAuthor(task);
        paintToolbar(task.getImportance());

        titleForToolbar = task.getTitle();
        // If the toolbar is not measured yet this yields VALIDATE_NO_INFO, and the pre-draw
        // listener later checks titleForToolbar instead.
        isValidateValue = validateTitleForToolbar(TEXT_SIZE_IN_SP, titleForToolbar);

        if (isValidateValue == VALIDATE_TRUE) {
            toolbar.setTitle(title.getText());
            title.setVisibility(View.GONE);
        } else if (isValidateValue == VALIDATE_FALSE) {
            toolbar.setTitle("");
            title.setVisibility(View.VISIBLE);
        }
    }

    private void displaySyncronizedTask(Task task) {

        // Clearing before inflating keeps menu items from piling up when the task is shown again
        // after each update.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_task_info);

        // Each known item asks the presenter, which calls back with the stored task id; any other
        // item returns false as unhandled.
        toolbar.setOnMenuItemClickListener(item -> {

            boolean result = false;
            if (item.getItemId() == R.id.share) {
                taskInfoPresenter.shareClicked();
                result = true;
            } else if (item.getItemId() == R.id.postpone) {
                taskInfoPresenter.changeDeadlineClicked();
                result = true;
            } else if (item.getItemId() == R.id.delegate) {
                taskInfoPresenter.delegateClicked();
                result = true;
            } else if (item.getItemId() == R.id.redirect) {
                taskInfoPresenter.redirectClicked();
                result = true;
            }
            return result;
        });


        displayTaskAuthor(task);
        title.setText(task.getTitle());
        // Shows the number followed by the creation time, again converted from seconds to
        // milliseconds.
        tvNumber.setText(String.format("№%s от %s", task.getNumber(), sdfForNumber.format(new Date(task.getCreatedAt() * 1000L))));
        tvNumber.setVisibility(View.VISIBLE);
        tvDeadLine.setText(sdf.format(new Date(task.getDeadline() * 1000L)));
        paintToolbar(task.getImportance());
        titleForToolbar = task.getTitle();
        isValidateValue = validateTitleForToolbar(TEXT_SIZE_IN_SP, titleForToolbar);

        if (isValidateValue == VALIDATE_TRUE) {
            toolbar.setTitle(title.getText());
            title.setVisibility(View.GONE);
        } else if (isValidateValue == VALIDATE_FALSE) {
            toolbar.setTitle("");
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without an author; otherwise clears the container so repeated display does not
     * stack labels, and a click asks the presenter to open the author's profile.
     */
    private void displayTaskAuthor(Task task) {
        if (task.getAuthor() != null) {
            peopleLabelContainer.removeAllViews();
            People author = task.getAuthor();
            PeopleLabel.inflate(getContext(), peopleLabelContainer, author.getFirstname() + " " + author.getLastname(), author.getPhoto());
            peopleLabelContainer.setOnClickListener(view -> taskInfoPresenter.authorClicked());
        }
    }


    /**
     * Defaults to the primary colour and a fully transparent status bar, which also hold when
     * importance is null. LOW and HIGH use grey and orange backgrounds, with a status bar colour
     * derived from the toolbar colour by a fixed subtraction.
     */
    private void paintToolbar(Importance importance) {
        int toolbarColor = getContext().getResources().getColor(R.color.primary);
        int statusBarColor = getContext().getResources().getColor(R.color.transparent_full);

        if (importance != null) {
            switch (importance) {
                case LOW:
                    toolbarColor = getContext().getResources().getColor(R.color.dialog_grey_background);
                    statusBarColor = toolbarColor -1052688;
                    setColorStatusBar(toolbarColor - 1052688);
                    break;
                case NORMAL:
                    toolbarColor = getContext().getResources().getColor(R.color.primary);
                    statusBarColor = getContext().getResources().getColor(R.color.transparent_full);
                    break;
                case HIGH:
                    toolbarColor = getContext().getResources().getColor(R.color.dialog_orange_background);
                    statusBarColor = toolbarColor - 1052688;
                    break;
            }
        }

        // The same colour goes to the app bar, tabs and collapsed scrim so they match; the
        // activity paints the status bar, keyed by this fragment's class.
        getView().findViewById(R.id.material_appbar).setBackgroundColor(toolbarColor);
        tabLayout.setBackgroundColor(toolbarColor);
        getBaseActivity().paintStatusBar(getClass(), statusBarColor);
        toolbarLayout.setContentScrimColor(toolbarColor);
    }

    @Override
    public void initTaskEvents(List<TaskEvent> events) {
        // Ignored when the view no longer exists.
        if (getView() != null) {
            FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.fab);

            // With events, the controller's old entries are cleared, the FAB is shown, and one
            // entry is added per event; clicking an entry opens TaskEventFragment with the event's
            // server id and task id and then collapses the menu.
            if (events != null && !events.isEmpty()) {
                eventFabController.clearViews();
                eventFabController.showFab(true);
                for (final TaskEvent event : events) {
                    eventFabController.addTaskEvent(event, task -> {
                        Bundle arguments = new Bundle();
                        arguments.putString("ARGUMENT_EVENT_ID", task.getServerId());
                        arguments.putString("ARGUMENT_TASK_ID", task.getTaskId());
                        ((FragmentNavigator) getActivity()).addFragment(TaskEventFragment.class, arguments, FragmentType.CENTER);
                        eventFabController.toggle();
                    });
                }
            } else {
                // With a null or empty list the FAB is hidden but keeps its space, and a blank
                // TaskEvent with an empty click handler is added.
                fab.setVisibility(View.INVISIBLE);
                eventFabController.addTaskEvent(new TaskEvent(), event -> {
                });
            }
        }
    }

    @Override
    public void openTaskSharing(String taskId) {
        // Each opener puts the task id into new arguments and has the host activity add the
        // fragment in the centre; an activity that is not a FragmentNavigator causes a
        // ClassCastException.
        Bundle arguments = new Bundle();
        arguments.putString("TASK ID", taskId);
        ((FragmentNavigator) getActivity()).addFragment(TaskShareFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void openDeadlineChanging(String taskId) {
        Bundle argumnts = new Bundle();
        argumnts.putString("TASK ID", taskId);
        ((FragmentNavigator) getActivity()).addFragment(TaskDeadlineChangeFragment.class, argumnts, FragmentType.CENTER);
    }

    @Override
    public void displayTaskDelegating(String taskId) {
        Bundle argumnts = new Bundle();
        argumnts.putString("task id", taskId);
        ((FragmentNavigator) getActivity()).addFragment(DelegateTaskFragment.class, argumnts, FragmentType.CENTER);
    }

    @Override
    public void displayTaskForwarding(String taskId) {
        Bundle arguments = new Bundle();
        arguments.putString("identificator zadachi", taskId);
        ((FragmentNavigator) getActivity()).addFragment(TaskForwardFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void close() {
        removeMySelf();
    }

    @Override
    public void openPeopleInfo(String id) {
        Bundle args = new Bundle();
        args.putString(People.ID_PEOPLE, id);
        // Opens the author's profile with ARG_FOR_REPORT_INFO set to true.
        args.putBoolean("ARG_FOR_REPORT_INFO", true);
        ((FragmentNavigator) getActivity()).addFragment(PeopleInfoFragment.class, args, FragmentType.CENTER);
    }

    /**
     * Collapses the event menu first, then passes a delay of 150 to runOnUiThread. After that
     * delay it closes its section container on tablets or presses back on phones.
     */
    private void removeMySelf() {
        Timber.d("Хочу закрыться!");
        if (eventFabController.isExpanded()){
            eventFabController.toggle();
        }
        runOnUiThread(() -> {
            if (isTablet()) {
                // On a tablet whose activity is not a FragmentNavigator, nothing is closed.
                if (getActivity() instanceof FragmentNavigator) {
                    FragmentNavigator navigator = (FragmentNavigator) getActivity();
                    navigator.closeSectionFragment(getContainerid());
                }
            } else {
                getActivity().onBackPressed();

            }
        }, 150);
    }


    @Override
    public void onResume() {
        super.onResume();
        Timber.d("Стартую, нужно закрываться: %b", backIfAttach);
        if (backIfAttach) {
            Timber.d("Делаю назад потому что нужно закрыться");
            getBaseActivity().onBackPressed();
            backIfAttach = false;
        }
    }

    @Override
    public boolean actionPressOnFragment() {
        boolean isHandled = false;
        if (eventFabController.isExpanded()) {
            eventFabController.toggle();
            isHandled = true;
        }
        return isHandled;
    }

}
