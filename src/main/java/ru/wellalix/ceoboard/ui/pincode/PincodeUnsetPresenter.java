/*
 * Removes the pincode once the user types the current one, storing an empty string and closing.
 * Wrong entries clear the field, and because the counter is checked before it grows, the eleventh
 * and later wrong entries call authenticationFailed.
 */
package ru.wellalix.ceoboard.ui.pincode;

import android.content.Context;
import android.text.TextUtils;

import ru.wellalix.ceoboard.MyApp;

public class PincodeUnsetPresenter extends PincodePresenter {


    private int mErrorCount = 0;

    public PincodeUnsetPresenter(Context context) {
        super(context);
    }

    @Override
    protected void pincodeInputed(String pincode) {
        boolean isPincodeCorrect = TextUtils.equals(pincode, MyApp.getApp().getCurrentUser().getPincode());
        if (isPincodeCorrect) {
            MyApp.getApp().getUserRepository().setPincode("");
            mView.close();
        } else {
            clearPincodeInView();
            if(mErrorCount >= 10) mView.authenticationFailed();
            mErrorCount++;
        }
    }
}
