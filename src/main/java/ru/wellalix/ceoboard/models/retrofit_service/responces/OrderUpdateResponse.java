/*
 * Adds nothing to CEOBoardResponse; it is the shared shape under its own type.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

public class OrderUpdateResponse extends CEOBoardResponse{
}
