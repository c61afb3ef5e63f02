package ru.wellalix.ceoboard.ui.signup;

import android.os.Bundle;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;

/**
 * Регистрация в облаке: держит SignUpFragment (а после успеха — SignUpSuccessFragment) в
 * контейнере sign_up_container.
 */
public class SignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // After recreation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.sign_up_container, new SignUpFragment())
                    .commit();
        }
    }
}
