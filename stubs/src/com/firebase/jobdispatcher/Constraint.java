/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher; not served here): the
 * conditions a job waits for. Only ON_ANY_NETWORK is called (DataManager); GooglePlayDriver's job
 * runner checks it before it runs a job.
 */
package com.firebase.jobdispatcher;

public final class Constraint {

    /** The job runs only while some network is connected. */
    public static final int ON_ANY_NETWORK = 1 << 1;

    private Constraint() {
    }
}
