/*
 * Pushes locally stored, unsynced entities to the server and then reloads the server copy, off the
 * main thread. Subclasses supply four steps: read the pending entities, build a send request for
 * one, delete one the server accepted, and fetch the server list. syncInBackground runs these
 * steps in that order and emits true or false for the reload.
 */
package ru.wellalix.ceoboard.models.data.syncronizers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.SyncronizableEntity;
import ru.wellalix.ceoboard.models.utils.Utils;

import timber.log.Timber;

public abstract class AbstractSyncronizer<T extends SyncronizableEntity> implements Syncronizer {

	protected DatabaseManager databaseManager;
	protected DataManager dataManager;
	protected String password;
	protected String address;

	public AbstractSyncronizer(DatabaseManager databaseManager, DataManager dataManager, String password, String address) {
		this.databaseManager = databaseManager;
		this.dataManager = dataManager;
		this.password = password;
		this.address = address;
	}

	/**
	 * Must return only entities whose isSyncronized is false, because syncEntites throws on any
	 * synced one.
	 */
	protected abstract List<T> getUnsyncronizedEntities();

	/**
	 * Возвращает источник синхронизации сущности с сервером.
	 * Результат true означает, что сущность синхронизирована и её можно удалить.
	 */
	protected abstract Single<Boolean> getSyncSource(T syncronizableEntity);

	protected abstract void deleteSyncronizedEntity(T syncronizableEntity);

	public abstract Observable<List<T>> getServerEntitiesSource();


	private Observable<Boolean> toObservable() {
		return Observable.<Boolean>create(obValue -> {
			//Достаем не синхронизированные сущности
			List<T> unsyncronizedEntities = getUnsyncronizedEntities();

			// With nothing pending, the method returns before anything is sent or reloaded.
			if (unsyncronizedEntities.size() == 0) {
				return;
			}

			//Синхронизируем
			syncEntites(unsyncronizedEntities);

			//Перезагружаем с сервера
			reloadEntitiesFromServer(obValue);

		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	private void syncEntites(List<T> unsyncronizedEnitities) {
		for (T entity : unsyncronizedEnitities) {

			// A synced entity in the pending list aborts the whole pass. The exception is thrown
			// inside the create lambda, so it reaches syncInBackground's error handler, and the
			// remaining entities are not sent.
			if (entity.isSyncronized()) {
				throw new RuntimeException("Нарушен инвариант метода: сущность синхронизирована.");
			}

			//Синхронизируем сущность с сервером
			getSyncSource(entity).subscribe(result -> {
				// Only a true result deletes the local copy. A false result or an error leaves the
				// entity for the next pass, and errors are logged together with the entity.
				if (result) {
					//Удаляем синхронизованную сущность
					deleteSyncronizedEntity(entity);
				}
			}, throwable -> logError(throwable, entity));
		}
	}

	private void reloadEntitiesFromServer(ObservableEmitter<Boolean> obValue) {
		// A reload failure is emitted as false instead of as an error. So the caller's error path
		// only sees failures from reading or checking the pending entities.
		getServerEntitiesSource().subscribe(
				tasks -> {
					obValue.onNext(true);
					obValue.onComplete();
				}, throwable ->{
					Timber.d(throwable, "Произошла ошибка при перезагрузке сущностей");
					obValue.onNext(false);
					obValue.onComplete();
				}
		);
	}

	@Override
	public void syncInBackground() {
		// The emitted value is ignored; only errors are logged.
		toObservable().subscribe(aBoolean -> {},
				throwable -> Timber.d("Не могу выполнить синхронизацию в фоновом режиме."));
	}


	private void logError(Throwable t, T entity){
		Utils.logException(entity, t);

		Timber.d(t, "Не вышло синхронизировать сущность " + entity.toString());
	}




}
