/*
 * Adapts the Reprint library to the FingerprintController contract and reports every outcome to
 * one FingerprintCallback. The constructor at once tells the callback whether fingerprints can be
 * used: false without hardware, otherwise whether any fingerprint is registered. The callback must
 * therefore be ready to take calls before construction finishes. startAuthentication registers a
 * listener that maps Reprint's success to authenticated and each failure reason to a localized
 * message passed to authFailed. stopAuthenticationIfStarted cancels through Reprint.
 */
package ru.wellalix.ceoboard.ui.pincode.fingerprint;

import android.support.annotation.NonNull;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import org.jetbrains.annotations.Nullable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;

public class UnifiedFingerprintController implements FingerprintController {
    private final FingerprintCallback callback;

    public UnifiedFingerprintController(FingerprintCallback callback) {
        this.callback = callback;

        // Registration is only queried when hardware exists; canUseFingerprints fires exactly once
        // from the constructor on either path.
        if (!Reprint.isHardwarePresent()) {
            callback.canUseFingerprints(false);

        } else {
            callback.canUseFingerprints(Reprint.hasFingerprintRegistered());
        }
    }

    /**
     * Checks hardware only, unlike the constructor, which also needs a registered fingerprint
     * before reporting true.
     */
    public static boolean isFingerprintsSupported() {
        return Reprint.isHardwarePresent();
    }

    @Override public void startAuthentication() {
        Reprint.authenticate(new AuthenticationListener() {
            @Override public void onSuccess(int moduleTag) {
                callback.authenticated();
            }

            @Override
            public void onFailure(@NonNull AuthenticationFailureReason failureReason, boolean fatal, @Nullable CharSequence errorMessage, int moduleTag, int errorCode) {
                // Only three reasons get their own message; any other reason falls to the
                // unknown-error text, and the fatal flag, errorMessage and errorCode are not used.
                if (failureReason == AuthenticationFailureReason.AUTHENTICATION_FAILED) {
                    callback.authFailed(MyApp.getApp().getString(R.string.fingerprint_authentication_failed));

                } else if (failureReason == AuthenticationFailureReason.SENSOR_FAILED) {
                    callback.authFailed(MyApp.getApp().getString(R.string.fingerprint_sensor_failed));

                } else if (failureReason == AuthenticationFailureReason.TIMEOUT) {
                    callback.authFailed(MyApp.getApp().getString(R.string.fingerprint_timeout));

                } else {
                    callback.authFailed(MyApp.getApp().getString(R.string.fingerprint_unknown_error));
                }
            }
        });
    }

    @Override public void stopAuthenticationIfStarted() {
        // Calls Reprint's cancel whether or not an attempt is running.
        Reprint.cancelAuthentication();
    }
}
