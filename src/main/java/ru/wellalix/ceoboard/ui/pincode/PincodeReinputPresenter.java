/*
 * Checks the current pincode before handing entries to the inherited PincodeInputPresenter flow,
 * which takes the new one. Either typed digits or a fingerprint count as proof. When the user has
 * no pincode, or once proof succeeds, each entry goes straight to the parent logic. Before that,
 * wrong entries are counted, and past ten the data is cleared and the user is sent to
 * authorization. Each scan gets its own fingerprint controller, which reports through
 * fingerprintCallback.
 */
package ru.wellalix.ceoboard.ui.pincode;

import android.content.Context;
import android.text.TextUtils;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.pincode.fingerprint.FingerprintCallback;
import ru.wellalix.ceoboard.ui.pincode.fingerprint.FingerprintController;
import ru.wellalix.ceoboard.ui.pincode.fingerprint.UnifiedFingerprintController;

public class PincodeReinputPresenter extends PincodeInputPresenter {

    private FingerprintController mFingerprintController;
    /**
     * Set once the current pincode or a fingerprint is accepted; from then on, entries are treated
     * as the new pincode.
     */
    private boolean mIsCorrectPincodeInputed = false;
    private int mErrorCount = 0;

    public PincodeReinputPresenter(Context context) {
        super(context);
        // Replaces the inherited message texts with the reinput wording.
        mSecondTryMessage = MyApp.getApp().getString(R.string.pincode_reinput_second_try_message);
        mErrorMessage = MyApp.getApp().getString(R.string.pincode_reinput_error_message);
    }

    @Override
    public void setView(PincodeView view) {
        super.setView(view);
        String correctPincode = MyApp.getApp().getCurrentUser().getPincode();
        if(TextUtils.isEmpty(correctPincode)){
            mView.showMessage(MyApp.getApp().getString(R.string.pincode_reinput_enter_new_pin_message));
        }else {
            mView.showMessage(MyApp.getApp().getString(R.string.pincode_reinput_enter_current_pin_message));
        }
        mView.showScanFingerprintButton(UnifiedFingerprintController.isFingerprintsSupported());
    }

    @Override
    protected void pincodeInputed(String pincode) {
        String correctPincode = MyApp.getApp().getCurrentUser().getPincode();
        // An empty stored pincode means there is nothing to verify, so the entry goes straight to
        // the parent flow.
        if (mIsCorrectPincodeInputed || TextUtils.isEmpty(correctPincode)){
            super.pincodeInputed(pincode);
        }else {
            clearPincodeInView();
            // This is checked before the comparison. After ten wrong entries mErrorCount is 10, so
            // the eleventh entry ends the session even if it matches.
            boolean isUserFake = !mIsCorrectPincodeInputed && mErrorCount >= 10;
            if(isUserFake) {
                // The clear is subscribed without waiting for it, so navigation happens right
                // away.
                MyApp.getApp().getDataManager().clearData().subscribe();
                mView.authenticationFailed();
            } else if (!pincode.equals(correctPincode)) {
                userInputedIncorrectPincode();
            } else {
                userInputedCorrectPincode();
            }
        }
    }

    private void userInputedIncorrectPincode() {
        mErrorCount++;
        mView.showMessage(MyApp.getApp().getString(R.string.pincode_reinput_pin_invalid));
    }

    private void userInputedCorrectPincode() {
        mIsCorrectPincodeInputed = true;
        mView.showMessage(MyApp.getApp().getString(R.string.pincode_reinput_enter_new_pin_message));
        mView.showScanFingerprintButton(false);
    }

    @Override
    public void cancelClicked(){
        if(MyApp.getApp().getSecurityManager().isUnsecure()){
            // Navigation waits for the clear to emit, so authorization opens only after the data
            // is gone.
            MyApp.getApp().getDataManager().clearData().subscribe(b -> {
                mView.authenticationFailed();
            });
        } else {
            mView.close();
        }
    }

    private FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        @Override
        public void canUseFingerprints(boolean can) {
            if(can) {
                mView.showFingerprintDialog(MyApp.getApp().getString(R.string.pincode_reinput_dialog_title));
                mView.showScanFingerprintButton(true);
            }
        }
        @Override
        public void authenticated() {
            mView.showFingerprintDialog(false);
            // A matched fingerprint counts as the correct pincode, so the next typed entry becomes
            // the new pincode.
            userInputedCorrectPincode();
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

    @Override
    public void startFingerprintScan() {
        super.startFingerprintScan();
        // A new controller is made on every call, and cancelFingerprintScan reaches only the most
        // recent one.
        mFingerprintController = new UnifiedFingerprintController(fingerprintCallback);
        mFingerprintController.startAuthentication();
    }

    @Override
    public void cancelFingerprintScan() {
        if(mFingerprintController != null) {
            mFingerprintController.stopAuthenticationIfStarted();
        }
    }
}
