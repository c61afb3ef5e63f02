/*
 * Extends CEOBoardResponse with a list of orders and the ids of orders to delete.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.orders.Order;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetOrdersResponse extends CEOBoardResponse {
    private List<Order> orders;
    /**
     * Both the Jackson and the Gson annotation map this field to "orders_to_delete", so either
     * parser fills it.
     */
    @JsonProperty("orders_to_delete")
    @SerializedName("orders_to_delete")
    private List<String> idsToDelete;

    public List<Order> getOrders() {
        return orders;
    }

    public List<String> getIdsToDelete() {
        return idsToDelete;
    }
}
