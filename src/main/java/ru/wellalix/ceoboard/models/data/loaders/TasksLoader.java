/*
 * Loads tasks for an RxJava Observable, from the local database and, when needed, from the server.
 * Unless forced, it first emits the tasks stored in the database. When forced, or when the
 * database returned none, it emits a true flag, fetches from the server, caches the result and
 * emits the database contents again. Business process types are fetched and saved before the task
 * request, so the type lookups that follow read updated rows. Every emitted task has its author
 * and business process type resolved from the database, and the stream always ends with a false
 * flag and completion.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.enums.VersionType;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.models.events.EventEntityCountCheck;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;

import timber.log.Timber;

public class TasksLoader implements ObservableOnSubscribe<EntityData<Task>> {
    private final DataManager dataManager;
    private DatabaseManager databaseManager;
    private boolean forceUpdate;

    public TasksLoader(DatabaseManager databaseManager, boolean forceUpdate, DataManager dataManager) {
        this.databaseManager = databaseManager;
        this.forceUpdate = forceUpdate;
        this.dataManager = dataManager;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<EntityData<Task>> source) throws Exception {
        List<Task> cachedTasks = new ArrayList<>();


        // When forceUpdate is set, cachedTasks stays empty and nothing is emitted here, so the
        // check below always goes to the server.
        if(!forceUpdate)
        {
            cachedTasks = fillTaskBusinessProcessTypes(fillTaskUsers(getTasksFromDb()));
           source.onNext(new EntityData<Task>(cachedTasks));
        }


        // For example, with forceUpdate false and an empty database, the emissions are: an empty
        // list, true, the server-backed list, false.
        if(forceUpdate||cachedTasks.size()==0) {
            source.onNext(new EntityData<Task>(true));
            // getTasksFromServer blocks on blockingGet, so this call holds the subscribing thread
            // until the request ends, and any error it throws leaves subscribe.
            source.onNext(new EntityData<Task>(fillTaskBusinessProcessTypes(fillTaskUsers(getTasksFromServer()))));//сначала загружаем с сервера потом с бд
        }
        source.onNext(new EntityData<Task>(false));
        source.onComplete();
    }

    private List<Task> fillTaskBusinessProcessTypes(List<Task> tasks) {
        for (Task  task: tasks){
            // A task with a null type id keeps no business process type, because no lookup is made
            // for it.
            if(task.getBusnessProcessTypeId()!=null)
                task.setBuisnessProcessType(databaseManager.getBuisnessProcessType(task.getBusnessProcessTypeId()));
        }
        return tasks;
    }

    private List<Task> getTasksFromDb() {
        List<Task> list = databaseManager.getTasks();
        return list;
    }

    /**
     * Process types come through the application's DataManager rather than the dataManager field.
     */
    public List<Task> getTasksFromServer() {
        User user = MyApp.getApp().getCurrentUser();

        // Awaited before the tasks are requested, so stored process types are updated when they
        // are read. Errors are only logged.
        CountDownLatch processTypesLatch = new CountDownLatch(1);
        MyApp.getApp().getDataManager().getBusinessProcessTypes()
                .map(this::cacheBusinessProcesses)
                .subscribeOn(Schedulers.io())
                .subscribe(r->processTypesLatch.countDown(),(e)->{
                    Timber.e(e.getMessage());
                    processTypesLatch.countDown();
                });//закешировали типы бизнес-процессов
        try {
            // Waits until the success or error callback counts down. If the thread is interrupted,
            // the interrupt flag is restored and the tasks are requested without further waiting.
            processTypesLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // The stored tasks version is sent as the timestamp argument of getTasks.
        long timeStamp = databaseManager.getVersion(VersionType.TASKS.getId());//берем из бд текущую

        // The new version is saved after the tasks are cached.
        return Querys.createApi(user.getPassword(), user.getAddress(), JacksonConverterFactory.create())
                .getTasks(timeStamp)
                .map(response -> {

                    // Each attachment is stamped with the id of its task before caching.
                    if (response.getTasks() != null && !response.getTasks().isEmpty())
                        for (Task task : response.getTasks())//обработали вложения
                            if (task.getAttachments() != null)
                                for (FileAttachment fileAttachment : task.getAttachments())
                                    fileAttachment.setOwnerId(task.getId());

                    return response;
                })
                .map(response -> {
                    List<Task> cached = cacheTasks(response.getTasks(), response.getTasksToDelete());//закешировали таски
                    // The version is saved only after cacheTasks returns, so a failure while
                    // caching leaves the old timestamp for the next request. The list finally
                    // returned is a fresh database read, not the response's tasks.
                    databaseManager.saveVersion(VersionType.TASKS.getId(), response.getVersion());//перезаписали новую в бд
                    return cached;
                })
                .doOnSuccess(tasks -> dataManager.setCurrentTimeModule(DataManager.Modules.TASKS))
                .doOnSuccess(entities -> dataManager.getRxBusSingleton().send(new EventEntityCountCheck()))
                .map(tasks -> getTasksFromDb())//берем из бд
                .blockingGet();
    }

    private List<BusinessProcessType> cacheBusinessProcesses(List<BusinessProcessType> buisnesProcessTypes) {

        databaseManager.saveBusinessProcessTypes(buisnesProcessTypes);

        return buisnesProcessTypes;
    }



    /**
     * Заполнили таски пользователями-авторами
     */
    private List<Task> fillTaskUsers(List<Task> tasks) {
        for (Task task : tasks) {
            // The author is looked up by getAuthorId for every task, with no null check on the id.
            task.setAuthor(databaseManager.getPeopleByID(task.getAuthorId()));
        }

        return tasks;
    }

    private List<Task> cacheTasks(List<Task> tasks, List<String> tasksToDelete) {

        // Deletions run before the saves, so a task id that appears in both lists ends up stored.
        if (tasksToDelete != null) {//если была команда на удаление
            databaseManager.deleteTasks(tasksToDelete);
        }

        // A missing task list becomes an empty list, so callers never receive null.
        if (tasks == null)//если список не пришёл
            tasks = new ArrayList<>();
        else//если есть таски
        {
            for (Task task : tasks) {
                databaseManager.saveTask(task);//закешировали каждый таск
                // The history, notes, events, accesses and attachments are each saved under the
                // owning task's id.
                databaseManager.saveTaskHistoryItems(task.getHistory(), task.getId());
                databaseManager.saveTaskNotes(task.getNotes(), task.getId());
                databaseManager.saveTaskEvents(task.getEvents(), task.getId());
                databaseManager.saveTaskAccesses(task.getAccess(), task.getId());
                databaseManager.saveFileAttachments(task.getAttachments(),task.getId());
            }
        }
        return tasks;
    }

}
