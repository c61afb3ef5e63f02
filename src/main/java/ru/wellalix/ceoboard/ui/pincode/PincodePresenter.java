/*
 * Collects keypad digits into a four-character code for all pincode modes and hands each completed
 * code to the subclass's pincodeInputed. It keeps the view's bullets and backspace button in step
 * with its buffer. The fingerprint hooks do nothing here, and Back exits the app.
 */
package ru.wellalix.ceoboard.ui.pincode;

import android.content.Context;
import android.text.TextUtils;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public abstract class PincodePresenter extends BasePresenter<PincodeView> {

    protected final Context mContext;

    private String mPincode = "";
    /**
     * Set while pincodeInputed runs, so digits that arrive during that time are dropped.
     */
    private volatile boolean stillSimulatingWork;

    public PincodePresenter(Context context) {
        mContext = context;
    }

    public void numberClicked(String number) {
        if (!stillSimulatingWork) {
            mView.hideBackspace(false);
            mPincode +=number;
            mView.addSecretCharacter();
            // After 1, 2, 3 and 4 the subclass receives "1234", and the buffer is emptied after it
            // returns whatever the subclass did.
            if (mPincode.length() == 4) {
                stillSimulatingWork = true;
                pincodeInputed(mPincode);
                mPincode = "";
                stillSimulatingWork = false;
            }
        }
    }

    //planned to be overridden in children classes
    public void cancelClicked() {
        clearPincodeInView();
        mPincode = "";
    }

    public void backClicked() {
        mView.closeApp();
    }

    public void backspaceClicked() {
        if (!TextUtils.isEmpty(mPincode)){
            mPincode = mPincode.substring(0, mPincode.length() - 1);
            mView.displaySecretSymbolCount(mPincode.length());
        }

        // Checked again after trimming, so an empty buffer hides the backspace button even when
        // there was nothing to delete.
        if (TextUtils.isEmpty(mPincode)) {
            mView.hideBackspace(true);
        }
    }

    /**
     * Resets only the view; the buffer is emptied by numberClicked after pincodeInputed returns,
     * or by cancelClicked.
     */
    protected void clearPincodeInView() {
        mView.displaySecretSymbolCount(0);
        mView.hideBackspace(true);
    }

    public void startFingerprintScan() {};

    public void cancelFingerprintScan() {};

    protected abstract void pincodeInputed(String pincode);
}
