/*
 * Shows the current user's tasks for a selected task group, with pull-to-refresh, a group spinner
 * in the activity toolbar, a search box with suggestions, and a button for creating a task. The
 * fragment builds a TaskListPresenter in onCreate and registers itself as its view in
 * onViewCreated. The presenter then pushes data back through displayTasks, displayGroups,
 * setLoading and showNoDataPlaceholder. A submitted query normally opens a new instance of this
 * fragment in search mode, with the query and group name in its arguments. That instance re-runs
 * the search in place on later submits and hides the group spinner.
 */
package ru.wellalix.ceoboard.ui.tasks.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lapism.searchview.adapter.SearchAdapter;
import com.lapism.searchview.adapter.SearchItem;
import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.ui.ToolbarSpinnerSupporter;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.NoDataPlaceholder;
import ru.wellalix.ceoboard.ui.tasks.create.processes.BusinessProcessesListFragment;
import ru.wellalix.ceoboard.ui.tasks.info.TaskInfoFragment;
import ru.wellalix.ceoboard.ui.tasks.list.spinner.TaskGroup;
import ru.wellalix.ceoboard.ui.tasks.list.spinner.TasksSpinnerAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;
import ru.wellalix.ceoboard.ui.widget.filter.FilterView;

public class TaskListFragment extends BaseFragment
        implements TaskListView, ToolbarSpinnerSupporter<Task>, SearchView.OnQueryTextListener{

    /**
     * Argument key that, despite its name, holds the selected group's name. onQueryTextSubmit puts
     * it there, and onResume uses it as the title in search mode.
     */
    private static final String ID_GROUP_VALUE  = "ID_GROUP_VALUE";
    private static final String SEARCH_TEXT = "SEARCH_TEXT";
    private static final String SEARCH_TITLE = "SEARCH_TITLE";
    /**
     * Name of the last group picked in the spinner. When it is empty, onResume falls back to the
     * default title.
     */
    private String title = "";
    private TasksSpinnerAdapter tasksSpinnerAdapter;
    private FilterView filterView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private TaskListAdapter taskListAdapter;
    private FloatingActionButton floatingActionButton;
    private ViewGroup messagePlace;
    private TaskListPresenter taskListPresenter;
    /**
     * Latest list handed over by the presenter. It is only shown once the progress indicator
     * finishes, in showListToDisplay.
     */
    private List<TaskViewModel> taskViewModels;

    /*A search mode. if enabled than we shows only search list*/
    private boolean isSearchMode = false;
    private TextView searchResultsSize;
    private List<SearchItem> suggestionsList;
    private SearchAdapter searchAdapter;
    private Toolbar toolbar;
    private RelativeLayout search_results;

    /**
     * Инициализация панели поиска,строки поиска и выпадающего списка предпросмотра
     */
    private void initSearch(){
        searchView.hide(false);
        searchView.setOnQueryTextListener(this);
        suggestionsList = new ArrayList<>();
        suggestionsList.clear();
        List<SearchItem> mResultsList = new ArrayList<>();
        searchAdapter = new SearchAdapter(this.getActivity(),mResultsList,suggestionsList, 5);
        // Picking a suggestion puts its text into the query and, in search mode, re-runs the
        // search. It then opens every task in the selected group whose id equals the suggestion's
        // id type.
        searchAdapter.setOnItemClickListener((view,position) ->
        {
            searchView.hide(false);
            searchView.setTextQuery(searchAdapter.getItemByPosition(position).getText().toString());
            if(isSearchMode) taskListPresenter.showSearchResults(searchAdapter.getItemByPosition(position).getText().toString());
            for (TaskViewModel c : taskListPresenter.getmSelectedTaskGroup().getViewModels()) {
                if(TextUtils.equals(c.getTask().getId(),searchAdapter.getItemByPosition(position).getIdType()))
                {
                    // The position argument is ignored by onListItemClick, so 0 is passed.
                    onListItemClick(c,0);
                }
            }
        });
        searchView.setAdapter(searchAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("ARG_PRESELECTED_ID")) {
            String groupId = bundle.getString("ARG_PRESELECTED_ID");
            // A preselected group id from the arguments lets the presenter start on that group
            // instead of its default.
            taskListPresenter = new TaskListPresenter(groupId);
        } else {
            taskListPresenter = new TaskListPresenter();
        }

        taskListAdapter = new TaskListAdapter(this::onListItemClick,this::onReadClick);
        tasksSpinnerAdapter = new TasksSpinnerAdapter(this::onSpinnerItemClicked);
        tasksSpinnerAdapter.setCountEnabled(true);
        tasksSpinnerAdapter.setNewEnabled(true);

        // Keeps this instance, and so the presenter and adapters, across configuration changes.
        // This is why the presenter is only created here and not in onCreateView.
        setRetainInstance(true);

        // Отображаем меню в ActionBar
        setHasOptionsMenu(true);
    }

    /**
     * The FilterItem's user data is the TaskGroup stored by displayGroups. The cast depends on
     * that pairing.
     */
    private void onSpinnerItemClicked(FilterItem item, int position) {
        TaskGroup selectedGroup = (TaskGroup) item.getUserData();
        taskListPresenter.taskGroupClicked(selectedGroup);
        title = selectedGroup.getName();
        getActivity().setTitle(selectedGroup.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's toolbar rather than the given menu. It is cleared first so that
        // repeated calls do not stack duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu);
        // A fragment opened as a search result drops the search action, so no search can be
        // started from inside the results.
        if(getArguments() != null && getArguments().getBoolean("IS_SEARCH_RESULT",false)) toolbar.getMenu().removeItem(R.id.action_search);
        toolbar.setOnMenuItemClickListener(item -> {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.action_search:
                    // Hides the group spinner before showing the search box, so the two do not
                    // overlap in the toolbar.
                    filterView.hide(false);
                    searchView.show(true);
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // In search mode the title is the group name passed in the arguments, not the stored
        // title.
        if(!isSearchMode) {

            if(title.isEmpty()) {
                getActivity().setTitle(getString(R.string.task_list_default_title));
            } else {
                getActivity().setTitle(title);
            }
        } else {
            getActivity().setTitle(getArguments().getString(ID_GROUP_VALUE,""));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initWidgets(view);

        setupSearchInActivity();

        // A SEARCH_TEXT argument marks this instance as search results. It shows the result-count
        // header and disables pull-to-refresh. At this point the fragment is not yet the query
        // listener, because initSearch runs after.
        if(getArguments() != null && getArguments().getString(SEARCH_TEXT) != null){
                isSearchMode = true;
                search_results.setVisibility(View.VISIBLE);
                searchView.setTextQuery(getArguments().getString(SEARCH_TEXT,""));
                swipeRefreshLayout.setEnabled(false);
        }

        initSearch();
        if(isSearchMode) {
            // The group and query come from the arguments that onQueryTextSubmit built for this
            // instance.
            taskListPresenter.setCurrentGroupId(getArguments().getString(ID_GROUP_VALUE,""));
            taskListPresenter.showSearchResults(getArguments().getString(SEARCH_TEXT,""));
        }
        // Устанавливаем этот же фрагмент как view для presenter-а
        taskListPresenter.setView(this);

        // Начинаем грузить данные
        taskListPresenter.startDataLoading(false);
        swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.white));
        setColorStatusBar(getResources().getColor(R.color.transparent_full));
    }

    private void initWidgets(View view) {
        messagePlace = (ViewGroup) view.findViewById(R.id.container_placeholder_error);
        recyclerView = (RecyclerView) view.findViewById(R.id.list); // Инициализируем список
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext())); // Устанавливаем ему layout-менеджер
        recyclerView.setAdapter(taskListAdapter); // Пихаем в список адаптер

        // The toolbar belongs to the activity, so its title is blanked here and the activity title
        // is set separately in onResume and onSpinnerItemClicked.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // Устанавливаем цвета для прогрессбара
        swipeRefreshLayout.setColorSchemeResources(
                R.color.primary,
                R.color.primary,
                R.color.primary,
                R.color.primary);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Начинаем принудительно загружать данные
            taskListPresenter.startDataLoading(true);
        });

        // Для FAB-а
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(v -> taskListPresenter.onClickAddTask());
        // При нажатии на кнопку, слушаем какие события произошли для нее.
        floatingActionButton.setOnTouchListener(new View.OnTouchListener() {
            // Границы FAB в момент нажатия. Мы не должны
            // отпускать нажатие на FAB, если повезли палец по экрану.
            private Rect rect;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // При первоначальном нажатии, запоминаем в rect, где мы начали.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E4382B")));
                    floatingActionButton.setRippleColor(Color.parseColor("#E4382B"));
                }

                // Палец ушел из зоны действия FAB - возвращаем исходный цвет
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        && !rect.contains(v.getLeft() + (int)event.getX(),
                        v.getTop() + (int)event.getY())) {
                    floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff9800")));
                    floatingActionButton.setRippleColor(Color.parseColor("#ff9800"));
                }

                // Отпускаем кнопку в случае, если курсор остался так же на кнопке, не убежав
                if (event.getAction() == MotionEvent.ACTION_UP
                        && rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    floatingActionButton.setBackgroundTintList(
                            ColorStateList.valueOf(Color.parseColor("#ff9800")));
                    v.performClick();
                }
                return true;
            }
        });

        // Hides the button while the list scrolls.
        recyclerView.addOnScrollListener(UiUtils.getFabHider(floatingActionButton, 0));

        // The spinner container lives in the activity layout, not in this fragment's view.
        filterView = (FilterView) getActivity().findViewById(R.id.spinnerContainer);

        search_results = (RelativeLayout) view.findViewById(R.id.fragment_people_list_search_results);
        searchResultsSize = (TextView) view.findViewById(R.id.fragment_people_list_search_results_quantity);
    }

    @Override
    public void displayTasks(List<TaskViewModel> tasks) {
        // Запоминаем данные для отображения после окончания загрузки
        taskViewModels = tasks;
    }

    /**
     * The presenter decides what a click does. For a task it calls back openTask.
     */
    public void onListItemClick(TaskViewModel data, int position) {
        taskListPresenter.taskClicked(data.getTask());
    }

    public void onReadClick(TaskViewModel data, int position){ taskListPresenter.setTaskRead(data.getTask(),true);}
    @Override
    public void openTask(Task task) {
        Bundle taskInfoArguments = new Bundle();
        // TaskInfoFragment reads the task id back under this exact key.
        taskInfoArguments.putString("AXDFQ@#$R TASK LID", task.getId());
        ((FragmentNavigator) getActivity()).replaceFragment(
                TaskInfoFragment.class,
                taskInfoArguments,
                FragmentType.INFO);
    }

    @Override
    public void updateTaskError(Task task){
        taskListAdapter.taskError(task);
        showError(getString(R.string.no_connection));
    }

    @Override
    public void setLoading(boolean active) {
        // The progress bar belongs to the activity, so this fragment can drive it even though it
        // is not in its own layout.
        final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar_activity);
        // Если progressDeterminate еще не инициализирован
        if (progressDeterminate == null) {
            // Инициализируем
            progressDeterminate = new ProgressDeterminate();
            // Created once and reused. When a run of progress ends, the stored taskViewModels are
            // pushed into the list.
            progressDeterminate.setOnEndProgressListener(() -> {
               showListToDisplay();
            });
        }

        // Every loading update stops the pull-to-refresh spinner, so only the activity's progress
        // bar shows progress.
        swipeRefreshLayout.setRefreshing(false);
        progressDeterminate.startOrUpdate(active, progressBar);
    }

    /**
     * Если данные существуют - отображаем их
     */
    private void showListToDisplay() {
        // Null and empty are treated alike. For example, three tasks give a count of "3" and that
        // list, while none give "0" and a new empty list.
        if (taskViewModels == null || taskViewModels.size() == 0) {
            isData = false;
        } else {
            isData = true;
        }

        if (isData) {
                searchResultsSize.setText(String.valueOf(taskViewModels.size()));
                taskListAdapter.setList(taskViewModels);
        } else {
                searchResultsSize.setText(String.valueOf(0));
                taskListAdapter.setList(new ArrayList<>());
        }
    }

    @Override
    public void showNoDataPlaceholder(boolean visible) {
        // The list and the placeholder swap visibility. In normal mode the placeholder offers a
        // retry that forces a reload. In search mode it shows a fixed "no results" text with no
        // retry.
        recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            if (!isSearchMode) {
                showNoDataInformation(messagePlace, v -> {
                    taskListPresenter.startDataLoading(true);
                });
            }
            else displayNoData(false,null,getString(R.string.task_list_search_result_empty));
        } else {
            hidePlaceholder(messagePlace);
        }
    }

    @Override
    protected void showNoDataInformation(ViewGroup parent, View.OnClickListener updateDataClickListener) {
        // Overrides the base placeholder so that it shows the task-specific empty message.
        NoDataPlaceholder.inflate(getContext(), parent, updateDataClickListener,
                getString(R.string.task_list_empty));
        parent.setVisibility(View.VISIBLE);
    }


    @Override
    public void displayGroups(List<TaskGroup> groups) {
        List<FilterItem> filterItems = new ArrayList<>();
        // Each group becomes one spinner entry carrying its name, its task count, its "new" flag
        // and the group itself as user data.
        for (TaskGroup group : groups) {
            FilterItem newItem = new FilterItem(group.getName());
            newItem.setCount(group.getViewModels().size());
            newItem.setUserData(group);
            newItem.setIsNew(group.isNew());
            newItem.setUserData(group);
            filterItems.add(newItem);
        }

        tasksSpinnerAdapter.setList(filterItems);
    }

    @Override
    public void openNewTask() {
        ((FragmentNavigator) getActivity()).replaceFragment(
                BusinessProcessesListFragment.class,
                null,
                FragmentType.CENTER);
    }

    @Override
    public void setHistoryOrders(List<SearchItem> mHistoryList){
        // The list is cleared and refilled rather than replaced, because searchAdapter holds this
        // same list object from initSearch.
        suggestionsList.clear();
        suggestionsList.addAll(mHistoryList);
    }

    @Override
    public void setSelectedGroup(TaskGroup taskGroup) {
        // The selection is posted to the UI thread so the spinner adapter's view updates happen
        // there, whichever thread the presenter calls from.
        runOnUiThread(()->
                tasksSpinnerAdapter.setSelectedItem(taskGroup)
        );
    }

    @Override
    public void onDestroy() {
        // The presenter is released when the fragment is destroyed, not when its view is
        // destroyed, because the instance is retained.
        if (taskListPresenter != null) {
            taskListPresenter.freeResources();
        }
        super.onDestroy();
    }

    @Override
    public FilterAdapter getAdapter() {
        // The click listener is attached again each time the toolbar asks for the adapter.
        tasksSpinnerAdapter.setListener(this::onSpinnerItemClicked);
        return tasksSpinnerAdapter;
    }

    @Override
    public boolean isSpinnerEnabled() {
        // The group spinner is shown only outside search mode, because a results screen is tied to
        // the group it was opened from.
        return !isSearchMode;
    }

    @Override
    public boolean isSpinnerFullscreen() {
        return true;
    }

    @Override
    public void setSpinnerEnabled(boolean isEnabled) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // In search mode the query is applied in place and stored back into the arguments, so
        // later lifecycle calls reuse the newest query. Otherwise a new TaskListFragment is pushed
        // onto the back stack with the query, the title and the group name.
        if(isSearchMode) {
            searchView.hide(true);
            taskListPresenter.showSearchResults(query);
            // update search query in fragment's arguments
            getArguments().putString(SEARCH_TEXT, query);
        }
        else
        {
            searchView.hide(false);
            Bundle bundle = new Bundle();
            bundle.putString(SEARCH_TEXT, query);
            bundle.putString(SEARCH_TITLE,title);
            bundle.putString(ID_GROUP_VALUE, taskListPresenter.getmSelectedTaskGroup().getName());
            bundle.putBoolean("IS_SEARCH_RESULT", true);
            bundle.putBoolean("ADD_TO_STACK",true);
            ((MainActivity)getActivity()).replaceFragment(
                    TaskListFragment.class,
                    bundle,
                    FragmentType.LIST);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only a cleared query is forwarded, which asks the presenter for results with an empty
        // query. Typing is otherwise ignored until the query is submitted.
        if (newText.isEmpty()) {
            taskListPresenter.showSearchResults(newText);
        }
        return false;
    }
}
