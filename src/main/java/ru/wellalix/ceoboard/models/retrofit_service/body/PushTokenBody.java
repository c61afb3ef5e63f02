/*
 * Body that sends a push token with os and environment values. The constructor puts the same token
 * under both push_token and fcm_push_token, and os and environment start as "android" and
 * "production". Setters let callers change each field on its own.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

public class PushTokenBody {
    @SerializedName("os")
    private String os = "android";
    @SerializedName("environment")
    private String environment = "production";
    @SerializedName("push_token")
    private String pushToken;
    @SerializedName("fcm_push_token")
    private String fcmPushToken;

    public PushTokenBody(String pushToken) {
        this.pushToken = pushToken;
        // Both token keys start equal. setPushToken and setFcmPushToken each change only one of
        // them, so after either call the two can differ.
        this.fcmPushToken = pushToken;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getPushToken() {

        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getFcmPushToken() {
        return fcmPushToken;
    }

    public void setFcmPushToken(String fcmPushToken) {
        this.fcmPushToken = fcmPushToken;
    }
}
