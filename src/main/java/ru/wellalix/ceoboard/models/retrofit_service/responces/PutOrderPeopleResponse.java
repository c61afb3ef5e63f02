/*
 * Response holding only a boolean success flag, which is false when the key is absent.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

public class PutOrderPeopleResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
