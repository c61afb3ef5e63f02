/*
 * Hosts the report card screen. It sets up a toolbar whose up arrow finishes the activity, then on
 * first creation passes the launching intent's extras, unchanged, as the arguments of a new
 * ReportInfoFragment placed in the container.
 */
package ru.wellalix.ceoboard.ui.reports.info;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.security.PincodeCallingActivity;

public class ReportInfoActivity extends PincodeCallingActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_info);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        setTitle(R.string.title_report_info);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(v -> finish());

        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment itself and adding it again would stack a second copy. Without extras no
        // fragment is added.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                ReportInfoFragment fragment = new ReportInfoFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }


    }
}
