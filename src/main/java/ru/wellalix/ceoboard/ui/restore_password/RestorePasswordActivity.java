package ru.wellalix.ceoboard.ui.restore_password;

import android.os.Bundle;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;

/**
 * Восстановление пароля в облаке: держит RestorePasswordFragment (а после успеха —
 * RestorePasswordSuccessFragment) в контейнере sign_up_container.
 */
public class RestorePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // After recreation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.sign_up_container, new RestorePasswordFragment())
                    .commit();
        }
    }
}
