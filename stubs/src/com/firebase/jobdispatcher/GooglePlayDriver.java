/*
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher; not served
 * here; the real one hands jobs to Google Play services, which this machine does not have).
 * This driver hands a job to the framework's AlarmManager instead: when the job is due, the alarm's
 * PendingIntent starts the app's JobService with action ACTION_EXECUTE and the job in its extras, and
 * JobService runs onStartJob. A recurring job repeats every window end (in seconds), a one-shot job fires
 * once inside its window. The service must be declared in the manifest (as for the real library, with an
 * intent-filter for com.firebase.jobdispatcher.ACTION_EXECUTE; exported="false" is enough here).
 * Lifetime: alarms do not outlive a reboot, so Lifetime.FOREVER is kept with the job but a job lives
 * until the next boot; the app schedules its job again at each start (DataManager).
 * The tag -> service registry (needed to cancel by tag) is kept in SharedPreferences.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public class GooglePlayDriver {

    private static final String TAG = "GooglePlayDriver";
    private static final String PREFS = "com.firebase.jobdispatcher.jobs";

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.extras";
    static final String EXTRA_RECURRING = "com.firebase.jobdispatcher.recurring";
    static final String EXTRA_WINDOW_START = "com.firebase.jobdispatcher.window_start";
    static final String EXTRA_WINDOW_END = "com.firebase.jobdispatcher.window_end";
    static final String EXTRA_CONSTRAINTS = "com.firebase.jobdispatcher.constraints";
    static final String EXTRA_LIFETIME = "com.firebase.jobdispatcher.lifetime";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Sets the alarm for the job; returns FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS or an error code. */
    public int schedule(Job job) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return 1;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String known = prefs.getString(job.getTag(), null);
        if (known != null && !job.shouldReplaceCurrent()) {
            // A job with this tag is already scheduled and the caller asked to keep it.
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        if (known != null && !known.equals(job.getService().getName())) {
            cancel(job.getTag());
        }
        prefs.edit().putString(job.getTag(), job.getService().getName()).apply();

        PendingIntent operation = PendingIntent.getService(context, 0, executeIntent(job), pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        long start = SystemClock.elapsedRealtime() + job.getTrigger().getWindowStart() * 1000L;
        long windowLength = (job.getTrigger().getWindowEnd() - job.getTrigger().getWindowStart()) * 1000L;
        if (job.isRecurring()) {
            long period = Math.max(1, job.getTrigger().getWindowEnd()) * 1000L;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, start, period, operation);
        } else {
            alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, start, windowLength, operation);
        }
        Log.d(TAG, "scheduled job " + job.getTag() + " for " + job.getService().getName());
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    /** Removes the alarm of the job with this tag, if one is set. */
    public int cancel(String tag) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String serviceName = prefs.getString(tag, null);
        if (serviceName == null) {
            return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
        }
        prefs.edit().remove(tag).apply();
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClassName(context, serviceName)
                .setData(tagUri(tag));
        PendingIntent operation = PendingIntent.getService(context, 0, intent, pendingFlags(PendingIntent.FLAG_NO_CREATE));
        if (operation != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(operation);
            }
            operation.cancel();
        }
        Log.d(TAG, "cancelled job " + tag);
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    /** Forgets a one-shot job that has fired (its alarm is spent). */
    void forget(String tag) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(tag).apply();
    }

    private Intent executeIntent(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.getService())
                .setData(tagUri(job.getTag()));
        intent.putExtra(EXTRA_TAG, job.getTag());
        intent.putExtra(EXTRA_EXTRAS, job.getExtras() == null ? new Bundle() : new Bundle(job.getExtras()));
        intent.putExtra(EXTRA_RECURRING, job.isRecurring());
        intent.putExtra(EXTRA_WINDOW_START, job.getTrigger().getWindowStart());
        intent.putExtra(EXTRA_WINDOW_END, job.getTrigger().getWindowEnd());
        intent.putExtra(EXTRA_CONSTRAINTS, job.getConstraints());
        intent.putExtra(EXTRA_LIFETIME, job.getLifetime());
        return intent;
    }

    /** Rebuilds the job an ACTION_EXECUTE intent carries, or null when it carries none. */
    static Job jobFromIntent(Context context, Intent intent) {
        String tag = intent.getStringExtra(EXTRA_TAG);
        if (tag == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends JobService> service;
        try {
            service = Class.forName(intent.getComponent().getClassName(), false, context.getClassLoader())
                    .asSubclass(JobService.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, "job " + tag + " names no JobService", e);
            return null;
        }
        int constraints = intent.getIntExtra(EXTRA_CONSTRAINTS, 0);
        return new Job.Builder()
                .setService(service)
                .setTag(tag)
                .setRecurring(intent.getBooleanExtra(EXTRA_RECURRING, false))
                .setTrigger(Trigger.executionWindow(intent.getIntExtra(EXTRA_WINDOW_START, 0),
                        intent.getIntExtra(EXTRA_WINDOW_END, 30)))
                .setConstraints(constraints)
                .setExtras(intent.getBundleExtra(EXTRA_EXTRAS))
                .setLifetime(intent.getIntExtra(EXTRA_LIFETIME, Lifetime.UNTIL_NEXT_BOOT))
                .setReplaceCurrent(true)
                .build();
    }

    /** True when the device currently meets the job's constraints. */
    static boolean constraintsMet(Context context, int constraints) {
        if ((constraints & Constraint.ON_ANY_NETWORK) != 0) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return true;
    }

    private static Uri tagUri(String tag) {
        return Uri.fromParts("jobdispatcher", tag, null);
    }

    private static int pendingFlags(int flags) {
        return Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
