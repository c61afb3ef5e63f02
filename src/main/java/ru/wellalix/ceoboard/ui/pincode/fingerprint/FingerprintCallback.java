/*
 * Callbacks a fingerprint controller uses to report availability, success and failure messages.
 */
package ru.wellalix.ceoboard.ui.pincode.fingerprint;

public interface FingerprintCallback {
    void canUseFingerprints(boolean result);
    void noRegisteredFingerprints();
    void authenticated();
    void authFailed(String error);
}
