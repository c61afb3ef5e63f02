/*
 * Task version of the syncronizer. A pending task's creation JSON is sent as a TaskCreateBody, and
 * an accepted task is deleted by id, followed by a TasksUpdatedEvent. The reload goes through the
 * DataManager's task fetch.
 */
package ru.wellalix.ceoboard.models.data.syncronizers;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.events.TasksUpdatedEvent;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCreateBody;

public class TasksSyncronizer extends AbstractSyncronizer<Task> {

	public TasksSyncronizer(DatabaseManager databaseManager, DataManager dataManager, String password, String address) {
		super(databaseManager, dataManager, password, address);
	}

	@Override
	protected List<Task> getUnsyncronizedEntities() {

		return databaseManager.getUnsyncronizedTasks();
	}

	/**
	 * The response's success flag becomes the result, and only true leads to
	 * deleteSyncronizedEntity.
	 */
	@Override
	protected Single<Boolean> getSyncSource(Task syncronizableEntity) {

		//Распарсить строку сущности
		TaskCreateBody body = new Gson().fromJson(syncronizableEntity.getCreationJson(), TaskCreateBody.class);

		//Отправить запрос на создание на сервер
		return Querys.createApi(password, address).createTask(body).map(response -> response.success);
	}

	@Override
	protected void deleteSyncronizedEntity(Task syncronizableEntity) {
		//Удалить из базы
		databaseManager.deleteTask(syncronizableEntity.getId());
		MyApp.getApp().getDataManager().getRxBusSingleton().send(new TasksUpdatedEvent());
	}

	@Override
	public Observable<List<Task>> getServerEntitiesSource() {
		// Uses the DataManager from MyApp, not the dataManager field. Only items passing isData
		// are kept, and each one is mapped to its listEntity.
		return MyApp.getApp().getDataManager().getTasksFromServer()
				.filter(EntityData::isData)
				.map(entityData -> entityData.listEntity);
	}
}
