package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

import android.os.Bundle;

import ru.wellalix.ceoboard.ui.abstracts.security.PincodeCallingActivity;
import ru.wellalix.ceoboard.ui.reports.rating.RatingFragment;

/**
 * Full screen host of RatingFragment. The Intent extras (RATING_REPID, RATING_CHART_POSITION,
 * ARG_FULLSCREEN) become the fragment's arguments; the fragment brings its own toolbar.
 */
public class RatingFullScreenActivity extends PincodeCallingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after a recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                RatingFragment fragment = new RatingFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, fragment)
                        .commit();
            }
        }
    }
}
