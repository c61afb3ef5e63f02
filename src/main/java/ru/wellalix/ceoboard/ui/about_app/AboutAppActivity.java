/*
 * Shows the about-app screen as a fragment hosted in a pincode-calling activity.
 */
package ru.wellalix.ceoboard.ui.about_app;

import android.os.Bundle;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.security.PincodeCallingActivity;

public class AboutAppActivity extends PincodeCallingActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // already in the container, and adding another would duplicate it.
        if (savedInstanceState == null){
            BaseFragment fragment = new AboutAppFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        }

    }
}
