/*
 * Bound Android service that creates the account authenticator when the service starts and, on
 * each bind, returns that authenticator's binder so the system account framework can reach it.
 */
package ru.wellalix.ceoboard.models.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Authenticator service that returns a subclass of AbstractAccountAuthenticator in onBind()
 */
public class CEOBoardAuthenticatorService extends Service {
    private CEOBoardAccountAuthenticator mEvotorAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mEvotorAuthenticator = new CEOBoardAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mEvotorAuthenticator.getIBinder();
    }
}
