package ru.wellalix.ceoboard.models.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;

public class CeoFirebaseMessagingService extends FirebaseMessagingService {
    static final String TAG = "CEOMessagingService";
    static final int NOT_ID = 8956;

    private static final String CHANNEL_ID = "CEOBoard";
    private static final String CHANNEL_DESCRIPTION = "CEOBoard push notifications";

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26+ the channel must exist before a notification is posted with CHANNEL_ID, so it
        // is created when the service starts.
        createNotificationChannel();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FCMListener fcmListener = MyApp.getApp().getFcmListener();
        if (fcmListener != null) {
            fcmListener.onMessageReceived(remoteMessage.getData().toString());
        }

        String notId = null;
        String tmpType = null;
        String title = null;
        String message = null;
        int num = 0;

        try {
            // With an empty data map, title and text stay null and num stays 0, so the app icon is
            // used and the notification is still posted.
            if (remoteMessage.getData().size() > 0) {
                // Общие пара полей
                notId = remoteMessage.getData().get("id");
                tmpType = remoteMessage.getData().get("type");

                // Поля в массиве полей, парсим в строку
                String notification = remoteMessage.getData().get("notification");
                // "notification" must hold a JSON string with title, body and an int icon; sound is optional.
                // A missing required key throws, and the catch below drops the whole notification.
                JSONObject jsonObject = new JSONObject(notification);
                title = jsonObject.getString("title");
                message = jsonObject.getString("body");
                num = jsonObject.getInt("icon");
                // The value is unused, and an absent "sound" is tolerated.
                jsonObject.optString("sound");
            }

            // Кастомный строитель
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.push);

            // Иконка в зависимости от числа
            builder.setLargeIcon(getLargeIcon(num));

            // Тема и текст уведомления
            builder.setContentTitle(title);
            builder.setContentText(message);

            // Звук для уведомления
            Uri soundUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(soundUri2);

            // Set the intent that will fire when the user taps the notification.
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("NOTIFICATION_TYPE", tmpType);
            intent.putExtra("NOTIFICATION_GUID", notId);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);

            // Сделаем уведомление отмечаемым после выполенения
            builder.setAutoCancel(true);

            Notification notification = builder.build();

            // Запустим уведомление
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            // A fixed id means each new push replaces the one already shown rather than adding
            // another.
            mNotificationManager.notify(123, notification);
        } catch (Exception e) {
            // Any failure while parsing or posting only logs the message, and no notification
            // appears.
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Maps the count to a badge. For example, 0 gives the app icon, 3 gives badge_3, and 12 or -1
     * falls to default and gives badge_9_more.
     */
    private Bitmap getLargeIcon(int num) {
        int iconId;

        switch (num) {
            default:
                iconId = R.drawable.badge_9_more;
                break;
            case 0:
                iconId = R.drawable.ic_app;
                break;
            case 1:
                iconId = R.drawable.badge_1;
                break;
            case 2:
                iconId = R.drawable.badge_2;
                break;
            case 3:
                iconId = R.drawable.badge_3;
                break;
            case 4:
                iconId = R.drawable.badge_4;
                break;
            case 5:
                iconId = R.drawable.badge_5;
                break;
            case 6:
                iconId = R.drawable.badge_6;
                break;
            case 7:
                iconId = R.drawable.badge_7;
                break;
            case 8:
                iconId = R.drawable.badge_8;
                break;
            case 9:
                iconId = R.drawable.badge_9;
                break;
        }

        return BitmapFactory.decodeResource(getResources(), iconId);
    }

    /**
     * Creates the notification channel whose ID is passed to the NotificationCompat.Builder.
     * Notification channels exist only on Android 8.0 (API level 26) or higher,
     * so the version of the operating system is checked at runtime.
     * The channel is created with the default importance.
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = CHANNEL_ID;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(CHANNEL_DESCRIPTION);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }
    }
}
