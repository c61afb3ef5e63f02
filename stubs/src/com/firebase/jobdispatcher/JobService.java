/*
 * Stand-in for firebase-jobdispatcher's JobService (com.firebase:firebase-jobdispatcher; not served here):
 * the Service base class the app's job services extend (CEOBoardSyncService).
 * GooglePlayDriver's alarm starts the service with ACTION_EXECUTE; onStartCommand rebuilds the job,
 * checks its constraints and calls onStartJob on the main thread. A job is finished when onStartJob
 * returns false or when jobFinished is called; the service stops itself when no job runs. A one-shot job
 * whose constraints are not met, or that asks to be rescheduled, is scheduled again; a recurring job
 * simply waits for its next alarm. onStopJob is called for jobs still running when the service is
 * destroyed.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private static final String TAG = "FJD.JobService";

    private final Map<String, Job> runningJobs = new HashMap<>();
    private int lastStartId;

    /** Starts the job's work; returns true while work continues (then call jobFinished). */
    public abstract boolean onStartJob(JobParameters job);

    /** The job is stopped before it finished; returns true to have it run again. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (runningJobs) {
            lastStartId = startId;
        }
        if (intent == null || !ACTION_EXECUTE.equals(intent.getAction())) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        Job job = GooglePlayDriver.jobFromIntent(this, intent);
        if (job == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        GooglePlayDriver driver = new GooglePlayDriver(this);
        if (!GooglePlayDriver.constraintsMet(this, job.getConstraints())) {
            Log.d(TAG, "constraints not met for job " + job.getTag());
            if (!job.isRecurring()) {
                driver.schedule(job);
            }
            stopIfIdle();
            return START_NOT_STICKY;
        }
        synchronized (runningJobs) {
            if (runningJobs.containsKey(job.getTag())) {
                return START_NOT_STICKY;
            }
            runningJobs.put(job.getTag(), job);
        }
        if (!job.isRecurring()) {
            driver.forget(job.getTag());
        }
        boolean moreWork = onStartJob(job);
        if (!moreWork) {
            finish(job, false);
        }
        return START_NOT_STICKY;
    }

    /** Reports that the job's work is done; needsReschedule runs a one-shot job again. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        finish(job, needsReschedule);
    }

    private void finish(JobParameters parameters, boolean needsReschedule) {
        Job job;
        synchronized (runningJobs) {
            job = runningJobs.remove(parameters.getTag());
        }
        if (job == null) {
            return;
        }
        if (needsReschedule && !job.isRecurring()) {
            new GooglePlayDriver(this).schedule(job);
        }
        stopIfIdle();
    }

    private void stopIfIdle() {
        int startId;
        synchronized (runningJobs) {
            if (!runningJobs.isEmpty()) {
                return;
            }
            startId = lastStartId;
        }
        stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        ArrayList<Job> stopped;
        synchronized (runningJobs) {
            stopped = new ArrayList<>(runningJobs.values());
            runningJobs.clear();
        }
        for (Job job : stopped) {
            if (onStopJob(job) && !job.isRecurring()) {
                new GooglePlayDriver(this).schedule(job);
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
