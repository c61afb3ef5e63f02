/*
 * Static helpers shared across the app, plus two instance methods that store and read bitmaps in a
 * private directory. They cover network state and user-facing error text, list labels and relative
 * dates, email checks, Picasso loading that tries the cache before the network, round initials
 * placeholders, keyboard hiding, tinted icons, exception logging and sorting a map by value. The
 * error text depends on the connectivity check, list labels read SettingsStore, list dates use
 * isYesterday and isTomorrow, and every placeholder overload passes through the initials helper
 * into one private TextDrawable builder.
 */
package ru.wellalix.ceoboard.models.utils;

import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.settings_store.SettingsStore;

public class Utils {

    /**
     * Pattern.matches needs the whole string to match: at least one character, an @, at least one
     * character, a dot and at least one more, so a value with no dot after the @ fails.
     */
    private static final String EMAIL_REG_EXP = ".+\\@.+\\..+";

    /**
     * User-facing Russian messages meaning no connection and an error asking to try later;
     * getErrorMessageThrowable returns them.
     */
    public static final String NO_CONNECT = "Нет подключения";
    public static final String ERROR = "Ошибка. Попробуйте позднее";

    /**
     * True only when an active network exists and is connected; no active network counts as
     * offline.
     */
    public static boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Account-change and authenticator exceptions show their own message; any other throwable
     * becomes NO_CONNECT while offline and ERROR otherwise.
     */
    public static String getErrorMessageThrowable(Throwable throwable) {
        return throwable instanceof Querys.AccountChangedException
                || throwable instanceof AuthenticatorException
                ? throwable.getMessage()
                : !isNetworkConnectionAvailable() ? NO_CONNECT : ERROR;
    }

    /**
     * Returns the text unchanged when the setting hides emails or there are no contacts; otherwise
     * the first contact typed email supplies the part before its first @, placed in front with a
     * vertical bar, as in jdoe | text. A value without @ is used whole.
     */
    public static String addPeopleEmailToString(String string, People people) {
        if (!SettingsStore.isEmailsShownInLists() || people.getContacts() == null) {
            return string;
        }

        for (Contacts contact : people.getContacts()) {
            if (contact.getType().equals("email")) {
                return String.format("%s | %s", contact.getValue().split("@")[0], string);
            }
        }

        return string;
    }

    /**
     * Today shows the time, the day before or after today shows a localized word, anything else
     * shows day and short month.
     */
    public static String formatDateForList(long timestamp) {
        String result;

        if (DateUtils.isToday(timestamp)) {
            // kk counts hours 1 to 24, so half past midnight prints as 24:30.
            SimpleDateFormat sdf = new SimpleDateFormat("kk:mm", Locale.getDefault());
            result = sdf.format(timestamp);
        } else if (isYesterday(timestamp)) {
            result = MyApp.getApp().getString(R.string.yesterday);
        } else if (isTomorrow(timestamp)) {
            result = MyApp.getApp().getString(R.string.tomorrow);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
            result = sdf.format(new Date(timestamp));
        }

        return result;
    }

    /**
     * Same as formatDateForList without the yesterday and tomorrow labels.
     */
    public static String formatDateForListSimple(long timestamp) {
        String result;

        if (DateUtils.isToday(timestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat("kk:mm", Locale.getDefault());
            result = sdf.format(timestamp);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
            result = sdf.format(new Date(timestamp));
        }

        return result;
    }

    /**
     * Compares year and day of year with now moved back one day in the default time zone;
     * Calendar.add rolls the year, so on January 1 a timestamp from December 31 of the previous
     * year matches.
     */
    public static boolean isYesterday(long timestamp) {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.add(Calendar.DAY_OF_YEAR, -1);

        Calendar chatCal = Calendar.getInstance();
        chatCal.setTimeInMillis(timestamp);

        return tmpCal.get(Calendar.YEAR) == chatCal.get(Calendar.YEAR)
                && tmpCal.get(Calendar.DAY_OF_YEAR) == chatCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Mirror of isYesterday with now moved forward one day, so on December 31 a timestamp from
     * January 1 of the next year matches.
     */
    public static boolean isTomorrow(long timestamp) {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.add(Calendar.DAY_OF_YEAR, 1);

        Calendar chatCal = Calendar.getInstance();
        chatCal.setTimeInMillis(timestamp);

        return tmpCal.get(Calendar.YEAR) == chatCal.get(Calendar.YEAR)
                && tmpCal.get(Calendar.DAY_OF_YEAR) == chatCal.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isEmailValid(String email) {
        return Pattern.matches(EMAIL_REG_EXP, email);
    }

    /**
     * Writes the bitmap as a PNG called name into the private directory from getDir and returns
     * that directory's absolute path, which loadImageFromStorage takes together with the same
     * name. Write failures are only printed.
     */
    public String saveToInternalStorage(Bitmap bitmapImage, Context context, String name) {
        ContextWrapper cw = new ContextWrapper(context);

        // private app directory "app_foldername"
        File directory = cw.getDir("foldername", Context.MODE_PRIVATE);

        // file for the image inside that directory
        File mypath = new File(directory, name);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("absolutepath ", directory.getAbsolutePath());

        return directory.getAbsolutePath();
    }

    /**
     * Returns null when the file is missing or cannot be decoded; the stream is closed in finally
     * either way.
     */
    public Bitmap loadImageFromStorage(String path, String name) {
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            File f = new File(path, name);
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Reorders the arguments for the five-argument overload and passes no callback.
     */
    public static void loadImageWithCaching(String url, ImageView target,
                                            Drawable errorDrawable, Transformation transformation) {
        loadImageWithCaching(url, target, transformation, errorDrawable, null);
    }

    /**
     * A null or empty url sets the error drawable when both it and the target exist, reports
     * onError and issues no request; otherwise target must be non-null, as its context starts
     * Picasso.
     */
    public static void loadImageWithCaching(String url, ImageView target,
                                            Transformation transformation, Drawable errorDrawable,
                                            Callback callbackOut) {
        if (url == null || url.isEmpty()) {
            if (target != null && errorDrawable != null) {
                target.setImageDrawable(errorDrawable);
            }

            if (callbackOut != null) {
                callbackOut.onError();
            }
            return;
        }

        // try the cache first, fall back to the network on failure
        RequestCreator result = Picasso.with(target.getContext())
                .load(url)
                .networkPolicy(NetworkPolicy.OFFLINE);

        if (transformation != null) {
            result.transform(transformation);
        }

        result.into(target, new Callback() {
            @Override
            public void onSuccess() {
                if (callbackOut != null) {
                    callbackOut.onSuccess();
                }
            }

            @Override
            public void onError() {
                // A cache miss or failure lands here and repeats the request with the default
                // network policy; the error drawable is attached only on this attempt, so it
                // appears only when the network load also fails.
                RequestCreator result = Picasso.with(target.getContext()).load(url);

                if (transformation != null) {
                    result.transform(transformation);
                }

                if (errorDrawable != null) {
                    result.error(errorDrawable);
                }

                // callbackOut hears the outcome of this second attempt, so the caller gets one
                // result whichever request settles it.
                result.into(target, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (callbackOut != null) {
                            callbackOut.onSuccess();
                        }
                    }

                    @Override
                    public void onError() {
                        if (callbackOut != null) {
                            callbackOut.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the person's first and last names; the circle shows the last-name initial followed by
     * the first-name initial.
     */
    public static TextDrawable getPlaceholderDrawableByInitialLetters(People people,
                                                                      @ColorInt int textColor,
                                                                      @ColorInt int circleColor) {
        return getPlaceholderDrawableByInitialLetters(
                getInitialLettersByLastAndFirstNames(people.getFirstname(), people.getLastname()),
                textColor,
                circleColor
        );
    }

    public static TextDrawable getPlaceholderDrawableByInitialLetters(String firstName,
                                                                      String lastName,
                                                                      @ColorInt int textColor,
                                                                      @ColorInt int circleColor) {
        return getPlaceholderDrawableByInitialLetters(
                getInitialLettersByLastAndFirstNames(firstName, lastName),
                textColor,
                circleColor
        );
    }

    /**
     * Element 0 is taken as the first name and element 1 as the last; a null, empty or one-element
     * array leaves the missing names null, giving fewer letters or empty text.
     */
    public static TextDrawable getPlaceholderDrawableByInitialLetters(String[] nameArray,
                                                                      @ColorInt int textColor,
                                                                      @ColorInt int circleColor) {
        String firstName = null;
        String lastName = null;

        if (nameArray != null) {
            if (nameArray.length > 0) {
                firstName = nameArray[0];
            }

            if (nameArray.length > 1) {
                lastName = nameArray[1];
            }
        }

        return getPlaceholderDrawableByInitialLetters(
                getInitialLettersByLastAndFirstNames(firstName, lastName),
                textColor,
                circleColor
        );
    }



    /**
     * Round drawable with bold text in textColor on a circle filled with circleColor.
     */
    private static TextDrawable getPlaceholderDrawableByInitialLetters(String initialLetters,
                                                                      @ColorInt int textColor,
                                                                      @ColorInt int circleColor) {
        return TextDrawable.builder()
                .beginConfig()
                .textColor(textColor)
                .bold()
                .endConfig()
                .buildRound(initialLetters, circleColor);
    }

    /**
     * Upper-cased first letters, last name before first: first anna and last smith give SA; null
     * or empty names add nothing.
     */
    private static String getInitialLettersByLastAndFirstNames(String firstName, String lastName) {
        return new StringBuilder()
                .append(
                        lastName != null && !lastName.isEmpty() ? lastName.substring(0, 1).toUpperCase() : ""
                )
                .append(
                        firstName != null && !firstName.isEmpty() ? firstName.substring(0, 1).toUpperCase() : ""
                ).toString();
    }

    /**
     * Blocks the calling thread; an interrupt is printed and ends the wait early instead of
     * propagating.
     */
    public static void sleep(long t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the focused view's window token, so nothing happens without an activity or a focused
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * mutate gives this drawable its own state, so the SRC_IN tint, which recolours opaque pixels
     * and keeps alpha, does not spread to other drawables loaded from the same resource.
     */
    public static Drawable getIcon(Context context,
                                   @DrawableRes int id,
                                   @ColorRes int colorId) {
        Drawable icon = AppCompatResources
                .getDrawable(context, id).mutate();
        icon.setColorFilter(
                ResourcesCompat.getColor(
                        context.getResources(),
                        colorId,
                        null
                ),
                PorterDuff.Mode.SRC_IN
        );

        return icon;
    }

    /**
     * Logs a warning tagged with the caller's simple class name; IOExceptions stay in the local
     * log, all others also go to Crashlytics. object must be non-null.
     */
    public static void logException(Object object, Throwable throwable) {
        Log.w(object.getClass().getSimpleName(), throwable);
        if (!(throwable instanceof IOException)) {
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Sorts entries ascending by value into a LinkedHashMap, which keeps that order on iteration;
     * the sort is stable, so equal values keep the input's iteration order, e.g. {a=3, b=1, c=3}
     * becomes {b=1, a=3, c=3}.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }
}
