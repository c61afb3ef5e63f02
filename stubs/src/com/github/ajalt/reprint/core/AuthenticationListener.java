/*
 * Stand-in for reprint (com.github.ajalt.reprint:core; not served here): the listener of
 * Reprint.authenticate (implemented by UnifiedFingerprintController).
 */
package com.github.ajalt.reprint.core;

public interface AuthenticationListener {

    void onSuccess(int moduleTag);

    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage,
                   int moduleTag, int errorCode);
}
