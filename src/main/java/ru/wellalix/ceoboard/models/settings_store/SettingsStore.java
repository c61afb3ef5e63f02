/*
 * Keeps one boolean preference, whether emails are shown in lists, in a private SharedPreferences
 * file reached through the application context. When MyApp reports isSmbConfiguration, writes are
 * dropped and reads return false, so the stored value only matters outside that configuration.
 */
package ru.wellalix.ceoboard.models.settings_store;

import android.content.Context;
import android.content.SharedPreferences;

import ru.wellalix.ceoboard.MyApp;

public class SettingsStore {
    private static final String PREFERENCES_NAME = "SETTINGS STORE";
    private static final String USE_EMAIL_IN_LISTS_KEY = "USE EMAILS IN LU34YHR5PSDF";

    private static SharedPreferences getSharedPrefetences() {
        return MyApp.getApp().getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void showEmailInLists(boolean value) {
        if (!MyApp.getApp().isSmbConfiguration()) {
            getSharedPrefetences()
                    .edit().putBoolean(USE_EMAIL_IN_LISTS_KEY, value)
                    .apply();
        }
    }

    public static boolean isEmailsShownInLists() {
        // Without a stored value the result defaults to true.
        return MyApp.getApp().isSmbConfiguration()
                ? false
                : getSharedPrefetences().getBoolean(USE_EMAIL_IN_LISTS_KEY, true);
    }
}
