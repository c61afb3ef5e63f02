/*
 * Sets a new PIN by asking for it twice: the first complete entry is stored, the second must match
 * it, and a mismatch starts over from the first entry. A match saves the code through the user
 * repository, marks the security check done and closes the screen, or stays open with a failure
 * message if saving fails.
 */
package ru.wellalix.ceoboard.ui.pincode;

import android.content.Context;
import android.text.TextUtils;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;

public class PincodeInputPresenter extends PincodePresenter {

    protected String mGretingMessage = MyApp.getApp().getString(R.string.pincode_input_greeting_message);
    protected String mSecondTryMessage = MyApp.getApp().getString(R.string.pincode_input_second_try_message);
    protected String mErrorMessage = MyApp.getApp().getString(R.string.pincode_input_error_message);

    /**
     * Empty or null means the presenter is waiting for the first entry; it is reset to "" after
     * every second entry, whether or not it matched.
     */
    private String mFirstPincode;

    public PincodeInputPresenter(Context context) {
        super(context);
    }

    @Override
    public void setView(PincodeView view) {
        super.setView(view);
        mView.showMessage(mGretingMessage);
    }

    @Override
    protected void pincodeInputed(String pincode) {
        if (isPincodeInputedFirstly()) {
            mFirstPincode = pincode;
            mView.showMessage(mSecondTryMessage);
            clearPincodeInView();
        } else if (mFirstPincode.equals(pincode)) {
            mFirstPincode = "";
            continueWorking(pincode);
        } else {
            mView.showMessage(mErrorMessage);
            clearPincodeInView();
            mFirstPincode = "";
        }
    }

    private boolean isPincodeInputedFirstly() {
        return TextUtils.isEmpty(mFirstPincode);
    }

    private void continueWorking(String pincode) {
        mView.showMessage(MyApp.getApp().getString(R.string.pincode_input_successful_message));
        boolean successfullySaved = MyApp.getApp().getUserRepository().setPincode(pincode);
        // The security check is marked passed before the save result is looked at.
        MyApp.getApp().getSecurityManager().setSecurityCheckedOnApplicationStart(true);
        MyApp.getApp().getSecurityManager().securityChecked();
        if (successfullySaved) {
            mView.close();
        } else {
            mView.showMessage(MyApp.getApp().getString(R.string.pincode_input_failed_message));
        }

    }

    @Override
    public void cancelClicked() {
        // The clearData result is subscribed to but not waited for, so authorization opens at
        // once, unlike the check presenter, which waits for the clear to finish.
        MyApp.getApp().getDataManager().clearData().subscribe();
        mView.authenticationFailed();
    }
}
