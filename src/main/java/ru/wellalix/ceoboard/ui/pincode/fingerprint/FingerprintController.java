/*
 * Starts a fingerprint authentication attempt and cancels one that may be running.
 */
package ru.wellalix.ceoboard.ui.pincode.fingerprint;

public interface FingerprintController {
    void startAuthentication();
    void stopAuthenticationIfStarted();
}
