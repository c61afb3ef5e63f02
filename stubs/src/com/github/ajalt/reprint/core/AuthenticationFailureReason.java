/*
 * Stand-in for reprint (com.github.ajalt.reprint:core; not served here): the failure reasons a
 * fingerprint authentication reports. This machine has no fingerprint hardware (see Reprint).
 */
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    NO_HARDWARE,
    SENSOR_FAILED,
    TIMEOUT,
    AUTHENTICATION_FAILED
}
