/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android; not served here). Crash reporting is a remote
 * service that is not rebuilt: Fabric.with (called by MyApp) does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /** Does nothing: no kit is started. */
    public static Fabric with(Context context, Kit... kits) {
        return null;
    }
}
