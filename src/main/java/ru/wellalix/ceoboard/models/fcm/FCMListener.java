package ru.wellalix.ceoboard.models.fcm;

/**
 * Интерфейс слушателя FCM сервиса
 */

public interface FCMListener {
    void onMessageReceived(String msg);
}
