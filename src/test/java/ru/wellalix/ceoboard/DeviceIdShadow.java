package ru.wellalix.ceoboard;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The device's ANDROID_ID, which a phone always has and Robolectric leaves unset: the app signs every
 * request with it (X-Auth-Key). Registered in robolectric.properties.
 */
@Implements(Settings.Secure.class)
public class DeviceIdShadow extends ShadowSettings.ShadowSecure {

    static final String DEVICE_ID = "9774d56d682e549c";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ID : value;
    }

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        String value = ShadowSettings.ShadowSecure.getStringForUser(resolver, name, userHandle);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ID : value;
    }
}
