/*
 * Hosts the login screen. On first creation it puts a LoginFragment in the container. The fragment
 * gets the launching intent's extras, plus the login, password and server address from the
 * intent's data URI query when a URI is present.
 */
package ru.wellalix.ceoboard.ui.authorization;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.security.PincodeCallingActivity;

public class AuthorizationActivity extends PincodeCallingActivity {
    private static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        // This runs only on first creation. On a restore the fragment manager brings back the
        // saved fragment itself, so adding one here would stack a second LoginFragment.
        if (savedInstanceState == null) {
            Fragment fragment = new LoginFragment();
            fragment.setArguments(getArguments(getIntent()));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, fragment, LOGIN_FRAGMENT_TAG)
                    .commit();
        }
    }

    private Bundle getArguments(Intent intent) {
        Bundle arguments = intent.getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        Uri data = getIntent().getData();
        if (data != null) {
            // A query parameter missing from the URI is still stored under its key with a null
            // value, so LoginFragment's containsKey checks pass for it.
            arguments.putString(LoginFragment.FIELD_LOGIN_KEY, data.getQueryParameter(LoginFragment.FIELD_LOGIN_KEY));
            arguments.putString(LoginFragment.FIELD_PASSWORD_KEY, data.getQueryParameter(LoginFragment.FIELD_PASSWORD_KEY));
            arguments.putString(LoginFragment.FIELD_SERVER_ADDRESS_KEY, data.getQueryParameter(LoginFragment.FIELD_SERVER_ADDRESS_KEY));
        }
        return arguments;
    }
}
