/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher; not served here): schedules
 * and cancels jobs through its driver (GooglePlayDriver, which hands them to the framework).
 * Called members: FirebaseJobDispatcher(Driver), newJobBuilder(), mustSchedule(Job), cancel(String)
 * (DataManager).
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; throws ScheduleFailedException when the driver cannot. */
    public void mustSchedule(Job job) {
        int result = driver.schedule(job);
        if (result != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException(job.getTag(), result);
        }
    }

    /** Cancels the job with this tag (no-op when there is none). */
    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String tag, int result) {
            super("could not schedule job " + tag + " (result " + result + ")");
        }
    }
}
