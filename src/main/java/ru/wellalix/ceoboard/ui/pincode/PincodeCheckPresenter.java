/*
 * Checks an entered PIN against the current user's stored pincode and, where the device supports
 * it, offers fingerprint authentication through a UnifiedFingerprintController whose callback
 * drives the activity's dialog. Success by either route marks the security check done and closes
 * the screen. Wrong codes are counted: the tenth failure, like the cancel key, clears local data
 * and sends the user to authorization.
 */
package ru.wellalix.ceoboard.ui.pincode;

import android.content.Context;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.pincode.fingerprint.FingerprintCallback;
import ru.wellalix.ceoboard.ui.pincode.fingerprint.FingerprintController;
import ru.wellalix.ceoboard.ui.pincode.fingerprint.UnifiedFingerprintController;

public class PincodeCheckPresenter extends PincodePresenter {
    private FingerprintController mFingerprintController;
    private static final int maxTryings = 10;
    /**
     * Starts at 1, so it always equals the number of failures plus one; after nine wrong codes it
     * reaches 10, and the next wrong code clears the data.
     */
    private int errorCount = 1;

    private FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        @Override
        public void canUseFingerprints(boolean canUse) {
            // The dialog opens only when fingerprints are usable, and the scan button's visibility
            // follows the same answer.
            if (canUse) mView.showFingerprintDialog(MyApp.getApp().getString(R.string.pincode_dialog_title));
            mView.showScanFingerprintButton(canUse);
        }

        @Override
        public void authenticated() {
            ok();
        }

        @Override
        public void authFailed(String error) {
            mView.showError(error);
        }

        @Override
        public void noRegisteredFingerprints() {
            mView.showError(MyApp.getApp().getString(R.string.pincode_fingerprint_not_registered_message));
        }
    };

    public PincodeCheckPresenter(Context context) {
        super(context);
    }

    @Override
    public void setView(PincodeView view) {
        super.setView(view);
        mView.showScanFingerprintButton(UnifiedFingerprintController.isFingerprintsSupported());
    }

    @Override
    protected void pincodeInputed(String pincode) {
        if (MyApp.getApp().getCurrentUser().checkPincode(pincode)) {
            ok();
        } else {
            if (errorCount == maxTryings) {
                // delete all data from device after maxTryings times failed
                MyApp.getApp().getDataManager().clearData().subscribe(result -> {
                    // Authorization opens only after clearData emits its result.
                    mView.authenticationFailed();
                });
            } else {
                errorCount++;
                mView.showMessage(formatErrorMessage(errorCount));
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clearPincodeInView();
            }
        }
    }

    // builds the error message with the number of tries left
    private String formatErrorMessage(int errorCount) {
        // Turns the counter into tries left: errorCount 8 gives 3, 9 gives 2 and 10 gives 1, while
        // 2 gives 9 and adds no suffix.
        int tryingsLeft = maxTryings - errorCount + 1;
        String rightPartOfMessage = "";
        if (tryingsLeft == 3  || tryingsLeft == 2) {
            rightPartOfMessage = MyApp.getApp().getString(R.string.pincode_error_message_try_again, tryingsLeft);
        } else if (tryingsLeft == 1) {
            rightPartOfMessage = MyApp.getApp().getString(R.string.pincode_error_message_last_try);
        }
        // The default message always comes first; a suffix is added only when three, two or one
        // tries remain.
        rightPartOfMessage = MyApp.getApp().getString(R.string.pincode_default_error_message) + rightPartOfMessage;
        return rightPartOfMessage;
    }

    @Override
    public void cancelClicked() {
        MyApp.getApp().getDataManager().clearData().subscribe(b -> {
            mView.authenticationFailed();
        });
    }

    @Override
    public void startFingerprintScan() {
        super.startFingerprintScan();
        // Each scan builds a new controller bound to the shared callback, and
        // cancelFingerprintScan stops only the most recent one.
        mFingerprintController = new UnifiedFingerprintController(fingerprintCallback);
        mFingerprintController.startAuthentication();
    }

    private void ok() {
        MyApp.getApp().getSecurityManager().setSecurityCheckedOnApplicationStart(true);
        MyApp.getApp().getSecurityManager().securityChecked();
        mView.close();
    }

    @Override
    public void cancelFingerprintScan() {
        if (mFingerprintController != null) mFingerprintController.stopAuthenticationIfStarted();
    }
}
