/*
 * Stand-in for reprint (com.github.ajalt.reprint:core; not served here). A device without fingerprint
 * hardware: no hardware, nothing registered, and an authentication fails at once with NO_HARDWARE
 * (fatal), as the library reports it when no module is present.
 */
package com.github.ajalt.reprint.core;

import android.content.Context;

public final class Reprint {

    private Reprint() {
    }

    /** Nothing to register: there is no fingerprint module. */
    public static void initialize(Context context) {
    }

    public static boolean isHardwarePresent() {
        return false;
    }

    public static boolean hasFingerprintRegistered() {
        return false;
    }

    public static void authenticate(AuthenticationListener listener) {
        listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, null, 0, 0);
    }

    /** Nothing is running to cancel. */
    public static void cancelAuthentication() {
    }
}
