/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher; not served here): an
 * execution window in seconds, made by Trigger.executionWindow.
 */
package com.firebase.jobdispatcher;

public final class JobTrigger {

    private final int windowStart;
    private final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public int getWindowStart() {
        return windowStart;
    }

    public int getWindowEnd() {
        return windowEnd;
    }
}
