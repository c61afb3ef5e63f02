/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics; not served here).
 * Crash reporting is a remote service that is not rebuilt: every call does nothing.
 * Called members only: the no-arg constructor (MyApp, Fabric.with) and logException (Utils).
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    /** Does nothing: there is no crash-report service. */
    public static void logException(Throwable throwable) {
    }
}
