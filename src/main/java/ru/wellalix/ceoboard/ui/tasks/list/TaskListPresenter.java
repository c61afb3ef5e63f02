/*
 * Loads tasks through the app's data manager, sorts them into spinner groups and drives a
 * TaskListView that shows one group's tasks, with optional text search. Each load result passes
 * through parserEntity for progress and errors, then handleTasks rebuilds the constant and
 * business-process groups, restores the chosen group by name, and either reapplies the saved
 * search text or shows the group sorted by deadline. Bus events trigger reloads or record a
 * just-completed task. All Rx subscriptions share one CompositeDisposable that freeResources
 * disposes. A preselected task id forces a server request and opens that task once, deferred until
 * a view is set if needed.
 */
package ru.wellalix.ceoboard.ui.tasks.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lapism.searchview.adapter.SearchItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.models.events.EventEntityCreated;
import ru.wellalix.ceoboard.models.events.TaskCompletedEvent;
import ru.wellalix.ceoboard.models.events.TasksUpdatedEvent;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.list.spinner.TaskGroup;

import timber.log.Timber;

public class TaskListPresenter extends BasePresenter<TaskListView> {
    /**
     * Id of a task to open after the first load. While it is set, loads request server data, and
     * processPreselectedTask clears it after one pass whether or not a match is found.
     */
    private String preselectedItemId;
    /**
     * Id from the last TaskCompletedEvent. taskClicked ignores clicks on it, and handleTasks
     * clears it only on a load shown without search text.
     */
    private String mCompletedTaskId;

    /**
     * Подписка на события шины
     */
    private CompositeDisposable mSubscription = new CompositeDisposable();

    /**
     * Выбранная в спиннере группа задач
     */
    private TaskGroup mSelectedTaskGroup;
    /**
     * Lower-cased search query, where empty means no search. It is kept across reloads and group
     * changes, so those re-filter instead of showing the whole group.
     */
    private String textSearch = "";
    /**
     * Name of the chosen group. Groups are rebuilt on every load, so the selection is restored by
     * name, not by object.
     */
    private String mSelectedGroupString = "";
    /**
     * Search suggestions built from every task in the selected group, rebuilt whenever the
     * selection or the data changes.
     */
    private List<SearchItem> mHistoryList = new ArrayList<>();
    /**
     * Задача, которую нужно открыть, как только будет установлено вью
     */
    private Task mTaskToOpen;

    TaskListPresenter() {
        // The bus subscription starts at construction and lives in mSubscription, so it stops only
        // when freeResources disposes it.
        subscribeOnBus();
    }

    TaskListPresenter(String preselectedItemId) {
        this();
        this.preselectedItemId = preselectedItemId;

    }

    TaskGroup getmSelectedTaskGroup(){
        return mSelectedTaskGroup;
    }

    private void subscribeOnBus() {
        // A task update, or creation of an entity whose class is Task, reloads from cache (false).
        // A completion event only records the id and does not reload.
        MyApp.getApp().getDataManager().registerSubscription(mSubscription, (Object o) -> {

            if (o instanceof TasksUpdatedEvent) {
                startDataLoading(false);
            }

            if(o instanceof EventEntityCreated){
                EventEntityCreated eec = (EventEntityCreated) o;
                if (eec.getCreatedEntityClass().equals(Task.class))
                    startDataLoading(false);
            }

            if(o instanceof TaskCompletedEvent){
                TaskCompletedEvent tce = (TaskCompletedEvent) o;
                mCompletedTaskId = tce.getTaskId();
            }
        });
    }

    @Override
    public void setView(TaskListView view) {
        super.setView(view);

        // A task found while no view was attached is opened here, once, then dropped.
        if (view != null && mTaskToOpen != null) {
            taskClicked(mTaskToOpen);
            mTaskToOpen = null;
        }
    }


    /**
     * Метод загрузки данных
     *
     * @param isUpdate Признак, что нужно выполнить запрос данных с сервера
     */
    void startDataLoading(boolean isUpdate) {
        // A pending preselected task forces a server request, whatever the caller asked.
        boolean update = preselectedItemId != null ? true : isUpdate;
        // The stream can emit progress, error and data items. parserEntity handles the first two,
        // and only DATA items reach handleTasks. Adding the subscription to mSubscription ties it
        // to freeResources.
        mSubscription.add(MyApp.getApp().getDataManager().getTasks(update)
                .doOnNext(this::parserEntity)
                .filter(entityData -> entityData.type == EntityData.TYPE.DATA)
                .map(entityData -> entityData.listEntity)
                .subscribe(this::handleTasks, this::handleError));
    }



    //TODO надо здесь же включить спиннер загрузки???
    private void parserEntity(EntityData<Task> entityData){
        // PROGRESS items pass their loading flag straight to the view. ERROR items show the error
        // and end the loading state.
        if (mView != null && (entityData.type == EntityData.TYPE.PROGRESS)){
            mView.setLoading(entityData.isLoading);
        }

        if (mView != null && (entityData.type == EntityData.TYPE.ERROR)) {
            if(mView != null) mView.showError(entityData.error);
            if(mView != null) mView.setLoading(false);
        }
    }

    private void handleTasks(List<Task> tasks) {
        Timber.d("Получил задачи");
        // A null list is treated as empty. An empty list shows the placeholder at once but still
        // builds the groups, so the spinner stays filled.
        if (tasks == null) tasks = new ArrayList<>();
        if (tasks.isEmpty()) {
            if (mView != null) mView.displayTasks(new ArrayList<>());
            if (mView != null) mView.showNoDataPlaceholder(true);
        }

        //Обычные группы (уже с добавленными в них задачами)
        List<TaskGroup> constGroups = extractConstGroups();
        // A task can enter several groups, and each match gets its own view model tagged with that
        // group's name and color.
        fillGroups(tasks, constGroups);
        //Бизнесовые группы
        List<TaskGroup> businessGroups = extractBusinessGroups(tasks);
        fillGroups(tasks, businessGroups);

        // Объединяем набор константных и бизнесовых групп
        List<TaskGroup> totalGroups = new ArrayList<>();
        // Последняя константная группа в список не попадает
        totalGroups.addAll(constGroups.subList(0, constGroups.size() - 1));
        totalGroups.addAll(businessGroups);

        mSelectedTaskGroup = findGroupBySelectedString(totalGroups);
        // With no saved name, or no group of that name, selection falls back to the first group,
        // which holds all synchronized tasks.
        if(mSelectedTaskGroup == null) mSelectedTaskGroup = totalGroups.get(0);
        if (mView != null) mView.displayGroups(totalGroups);
        reinitHistoryList();

        // An active search re-filters the new group instead of showing it whole. The preselected
        // task is handled only on the unfiltered path.
        if(!textSearch.isEmpty()) {
            showSearchResults(textSearch);
        } else {
            prepareAndShowTasksInList(mSelectedTaskGroup);
            mCompletedTaskId = null;
            processPreselectedTask(tasks);
        }
    }

    private void reinitHistoryList() {
        mHistoryList.clear();
        // Requires mSelectedTaskGroup to be set, as handleTasks and taskGroupClicked do before
        // calling.
        for(TaskViewModel c : mSelectedTaskGroup.getViewModels()){
            mHistoryList.add(getItemSearch(c));
        }
    }

    private TaskGroup findGroupBySelectedString(List<TaskGroup> groups) {
        if(!TextUtils.isEmpty(mSelectedGroupString)) {
            for(TaskGroup group : groups) {
                if(TextUtils.equals(group.getName(), mSelectedGroupString))
                    return group;
            }
        }
        return null;
    }

    private void processPreselectedTask(List<Task> tasks) {
        if (preselectedItemId != null) {
            for (Task task : tasks) {
                // Tasks are matched by id. With a view the task opens now; otherwise setView opens
                // it later.
                if (task.getId().equals(preselectedItemId)) {
                    if(mView != null) {
                        taskClicked(task);
                    } else {
                        //Сохраняем задачу для показа в сеттере вью
                        mTaskToOpen = task;
                    }

                    preselectedItemId = null;
                    break;
                }
            }

            // Cleared even when no task matched, so later loads no longer force server requests.
            preselectedItemId = null;
        }
    }

    private void fillGroups(List<Task> tasks, List<TaskGroup> constGroups) {
        for (Task task : tasks) {
            for (TaskGroup group: constGroups) {
                if (group.isItemBelongsToMe(task)) {
                    TaskViewModel model = getTaskViewModel(task, group);
                    group.addViewModel(model);
                }
            }
        }
    }

    @NonNull
    private TaskViewModel getTaskViewModel(Task task, TaskGroup group) {
        //Надо доработать сравнение headerViewModel-а с обычным item-ом для использования sticky headers
        //TODO пока добавляем обычные таски
        TaskViewModel model = new TaskViewModel(task, false);
        // Title and color come from the group that matched, so the same task shows differently in
        // each group.
        model.setGroupTitle(group.getName());
        model.setGroupColor(group.getColorRes());
        return model;
    }


    private List<TaskGroup> extractConstGroups() {
        Context context = MyApp.getApp().getApplicationContext();
        List<TaskGroup> taskGroups = new ArrayList<>();
        taskGroups.add(new TaskGroup.FakeTaskGroup(false,
                context.getString(R.string.task_list_all_tasks)) {
            @Override
            public boolean isItemBelongsToMe(Task task) {
                // First group: every synchronized task. Unsynchronized tasks appear only under the
                // outgoing group.
                return task.isSyncronized();
            }
        });

        //Группа "Просроченные"
        taskGroups.add(new TaskGroup(false,
                context.getString(R.string.task_list_overdue), R.color.chart_red) {
            @Override
            public boolean isItemBelongsToMe(Task errand) {
                // The deadline is compared in epoch seconds, because getTime() gives milliseconds
                // and dividing by 1000 matches it. For example, a deadline of 1000 against a
                // current time of 1500 seconds is overdue.
                return errand.isSyncronized() && errand.getDeadline() < new Date().getTime() / 1000;
            }
        });


        //TODO: Добавить метод к задаче, чтобы определить относится ли она к задачам, адресованным всем
        taskGroups.add(new TaskGroup(false, context.getString(R.string.task_list_unassigned), R.color.chart_red) {
            @Override
            public boolean isItemBelongsToMe(Task errand) {
                // The type must be exactly the string "unassigned". A null type is excluded before
                // equals runs.
                return errand.isSyncronized() && errand.getType() != null && errand.getType().equals("unassigned");
            }
        });

        //Важное
        taskGroups.add(new TaskGroup(false,
                context.getString(R.string.task_list_important), R.color.dialog_orange_background) {
            @Override
            public boolean isItemBelongsToMe(Task errand) {
                return errand.isSyncronized() && errand.getImportance() == Importance.HIGH;
            }
        });

        //VIP
        taskGroups.add(new TaskGroup(false,
                context.getString(R.string.task_list_VIP), R.color.green) {
            @Override
            public boolean isItemBelongsToMe(Task errand) {
                return errand.isSyncronized() && errand.isVip();
            }
        });

        //TODO переделать тип requestedDeadline на String потом сделать простое условие (равно/не равно)?
        //Запрошено изменение срока
        taskGroups.add(new TaskGroup(false,
                context.getString(R.string.task_list_deadline_request), R.color.primary_dark) {
            @Override
            public boolean isItemBelongsToMe(Task task) {
                //TODO при переходе на новый архитектуре требуется refactor
                return task.isSyncronized() && task.isRequestedDeadlineChange();
            }
        });


        //Исходящие
        taskGroups.add(new TaskGroup(false,
                context.getString(R.string.task_list_outgoing), R.color.primary) {
            @Override
            public boolean isItemBelongsToMe(Task errand) {
                //TODO при переходе на новый архитектуре требуется refactor
                return !errand.isSyncronized();
            }
        });

        //Остальные
        taskGroups.add(new TaskGroup(false,
                context.getString(R.string.task_list_other), R.color.primary) {
            @Override
            public boolean isItemBelongsToMe(Task errand) {
                //TODO при переходе на новый архитектуре требуется refactor
                return errand.isSyncronized();
            }
        });

        // This order is the spinner order. handleTasks cuts off the last entry.
        return taskGroups;
    }

    private List<TaskGroup> extractBusinessGroups(List <Task> tasks) {
        List <TaskGroup> taskGroups = new ArrayList<>();
        // Types are sorted by title. Types with equal titles count as one, and the first one met
        // is kept, so they share a single group.
        TreeSet <BusinessProcessType> sortedBusinessTypes = new TreeSet<>(
                (BusinessProcessType lhs, BusinessProcessType rhs) -> lhs.getTitle().compareTo(rhs.getTitle()));

        for (Task task : tasks) {
            if (task.getBusinessProcessType() != null)
                sortedBusinessTypes.add(task.getBusinessProcessType());
        }

        for (BusinessProcessType type : sortedBusinessTypes) {
            // The true flag marks a business group. Membership compares the task's type id with
            // this type's id, and TextUtils.equals also matches two nulls.
            taskGroups.add(new TaskGroup(true, type.getTitle(), R.color.primary) {
                @Override
                public boolean isItemBelongsToMe(Task task) {
                    return TextUtils.equals(task.getBusnessProcessTypeId(), type.getId());
                }
            });
        }

        return taskGroups;
    }

    private void prepareAndShowTasksInList(TaskGroup taskGroup) {
        List<TaskViewModel> tasks = taskGroup.getViewModels();

        //Отображаем спиннер
        if (mView != null) mView.setSelectedGroup(taskGroup);
        prepareAndShowTasksInList(tasks);

    }

    private void prepareAndShowTasksInList(List<TaskViewModel> tasks) {
        // A null or empty list goes to the view as is, with the placeholder. Otherwise the list is
        // sorted in place by ascending deadline (300, 100, 200 becomes 100, 200, 300), which also
        // reorders the group's own list when that list is passed directly.
        if (tasks == null || tasks.size() == 0) {
            if (mView != null) mView.displayTasks(tasks);
            if (mView != null) mView.showNoDataPlaceholder(true);
            if (mView != null) mView.setHistoryOrders(mHistoryList);
        } else {
            // Сортируем задачи с более близким дедлайном вверху
            Collections.sort(tasks,
                    (TaskViewModel lhs, TaskViewModel rhs) ->
                            lhs.getTask().getDeadline() > rhs.getTask().getDeadline() ? 1 :
                                    lhs.getTask().getDeadline() < rhs.getTask().getDeadline() ? -1 : 0);
            if (mView != null) mView.setHistoryOrders(mHistoryList);
            if (mView != null) mView.showNoDataPlaceholder(false);
            if (mView != null) mView.displayTasks(tasks);
            // Loading is ended here only while a search is active.
            if(!textSearch.isEmpty() && mView != null) mView.setLoading(false);
        }
    }



    private void handleError(Throwable e) {
        if(mView != null) mView.showError(Utils.getErrorMessageThrowable(e));
        if(mView != null) mView.setLoading(false);
    }

//region Жизненный цикл
    @Override
    public void freeResources() {
        super.freeResources();
        // Disposes the load, read and bus subscriptions alike. RxJava disposes anything later
        // added to a disposed CompositeDisposable at once.
        if (mSubscription != null) mSubscription.dispose();
    }
//endregion


//region Обработка событий View

    void taskGroupClicked(TaskGroup taskGroup) {
        mSelectedTaskGroup = taskGroup;
        // The name is saved so this choice survives the next reload.
        mSelectedGroupString = taskGroup.getName();
        reinitHistoryList();
        if(!textSearch.isEmpty()) {
            showSearchResults(textSearch);
        } else {
            prepareAndShowTasksInList(mSelectedTaskGroup.getViewModels());
            if (mView != null)  mView.setLoading(false);

        }
    }

    /**
     * Обработчик нажатия на задачу в списке
     *
     * @param task нажатая задача.
     */
    void taskClicked(Task task) {
        // Только что завершённую задачу не открываем.
        if (task.getId().equals(mCompletedTaskId)) return;

        // Marks the task read in the background. The view opens the task without waiting for that
        // to finish.
        setTaskRead(task, false);
        mView.openTask(task);
    }

    /**
     * After the read update succeeds, tasks are reloaded from cache and run through the same
     * handleTasks path, which rebuilds the groups. Any error goes to updateTaskError for this
     * task. invertible is passed to the data manager unchanged.
     */
    void setTaskRead(Task task, boolean invertible) {
        //TODO Надо проверить, чтобы при множественном клике по таску, мы более одного раза не обновляли таск
        mSubscription.add(MyApp.getApp().getDataManager().taskRead(task, invertible)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapObservable(updatedTask -> MyApp.getApp().getDataManager().getTasks(false))
                .doOnNext(this::parserEntity)
                .filter(EntityData::isData)
                .map(entityData -> entityData.listEntity)
                .subscribe(this::handleTasks, error -> mView.updateTaskError(task)));
    }

    /**
     * Обработчик нажатия на кнопку добавления новой задачи
     */
    void onClickAddTask() {
        if(mView!=null)mView.openNewTask();
    }

    public void showSearchResults(String newText) {
        // The query is saved lower-cased so later reloads and group clicks reuse it. If no group
        // is selected yet, nothing is filtered now.
        textSearch = newText.toLowerCase();
        if(mSelectedTaskGroup != null){
            // Does a case-insensitive substring match over each model's search string on the io
            // thread. Results come back on the main thread to the list display.
            Observable.fromIterable(mSelectedTaskGroup.getViewModels())
                    .subscribeOn(Schedulers.io())
                    .filter(c-> getStringSearch(c).toLowerCase().contains(textSearch))
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::prepareAndShowTasksInList);

        }
    }

    void setCurrentGroupId(String s) {
        // Only stores the name. It takes effect at the next handleTasks.
        mSelectedGroupString = s;
    }


    private SearchItem getItemSearch(TaskViewModel item) {
        // The suggestion text is the same string that search matches against, with the task id
        // attached.
        SearchItem si = new SearchItem(getStringSearch(item), "", item.getTask().getId() );
        return si;
    }

    private String getStringSearch(TaskViewModel item) {
        //TODO тоже воткнуть правильные данные
        String str = "";
        String desc = "";
        String author = "";
        String auditor = "";

        if(item.getTask().getDescription() != null)
            desc = item.getTask().getDescription();

        if(item.getTask().getAuthor() != null)
            author = item.getTask().getAuthor().getName();

        if(item.getTask().getAuditor() != null)
            auditor = item.getTask().getAuditor().getName();

        // Joins title, description, number, author and auditor names, creation date and deadline
        // with spaces. A missing description or person becomes an empty string. Dates are held in
        // seconds, so they are multiplied by 1000L to get milliseconds before formatting.
        return item.getTask().getTitle() + " " +
                desc+ " "+
                item.getTask().getNumber() + " " +
                author +" "+
                auditor +" "+
                Utils.formatDateForListSimple(item.getTask().getCreatedAt()*1000L) + " " +
                Utils.formatDateForListSimple(item.getTask().getDeadline()*1000L)+" "+
                str;
    }

//endregion
}
