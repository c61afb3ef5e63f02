/*
 * Order version of the syncronizer. A pending order is sent as its stored creation JSON and
 * deleted locally when the server reports success. The server list is then fetched using the
 * stored orders version as the timestamp argument.
 */
package ru.wellalix.ceoboard.models.data.syncronizers;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.enums.VersionType;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;
import ru.wellalix.ceoboard.models.events.EventOrderListUpdate;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetOrdersResponse;

import timber.log.Timber;

public class OrdersSyncronizer extends AbstractSyncronizer<Order> {

	public OrdersSyncronizer(DatabaseManager databaseManager, DataManager dataManager, String password, String address) {
		super(databaseManager, dataManager, password, address);
	}

	@Override
	protected List<Order> getUnsyncronizedEntities() {
		return databaseManager.getUnsyncronizedOrders();
	}

	/**
	 * Parses the order's creation JSON into a CreateOrderParamsHolder with a new Gson and sends
	 * it. The response's success flag becomes the result that decides deletion.
	 */
	@Override
	protected Single<Boolean> getSyncSource(Order entity) {
		//Распарсить строку сущности
		CreateOrderParamsHolder paramsHolder = new Gson().fromJson(entity.getCreationJson(), CreateOrderParamsHolder.class);

		//Отправить запрос на создание на сервер
		return Querys.createApi(password, address)
				.createOrder(paramsHolder)
				.map(orderCreateResponse -> orderCreateResponse.success);
	}

	@Override
	protected void deleteSyncronizedEntity(Order syncronizableEntity) {
		//Удалить из базы
		databaseManager.deleteOrder(syncronizableEntity);

		// After the row is removed, an EventOrderListUpdate is sent on the rx bus of the
		// DataManager held by MyApp.
		MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventOrderListUpdate());
	}

	@Override
	public Observable<List<Order>> getServerEntitiesSource() {
		// The version stored under the VersionType.ORDERS id is passed to getOrders as the
		// timestamp.
		long timeStamp = databaseManager.getVersion(VersionType.ORDERS.getId());
		return Querys.createApi(password, address).getOrders(timeStamp)
				.map(new Function<GetOrdersResponse, List<Order>>()
				{
					@Override
					public List<Order> apply(@NonNull GetOrdersResponse getOrdersResponse) throws Exception
					{
						return getOrdersResponse.getOrders();
					}
				})
				.map(orders -> {
							// Each attachment of each order gets that order's id as its owner id.
							// The loop runs only for a non-empty list and skips orders whose
							// attachment list is null.
							if (orders != null && !orders.isEmpty())
							{
								for (Order order: orders)
								{
									//Проставляем вложениям идентификатор владельца
									if (order.getAttachments() != null)
									{
										for (FileAttachment fileAttachment: order.getAttachments())
										{
											fileAttachment.setOwnerId(order.getId());
										}
									}
								}
							}
							return orders;
						}
				)
				.toObservable();
	}

	public void sync() {
		Observable
				.just(true)
				.subscribe(aBoolean -> {

				}, throwable -> Timber.e("Не могу выполнить синхронизацию в фоновом режиме."));
	}
}
