package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.os.Bundle;

import ru.wellalix.ceoboard.ui.abstracts.security.PincodeCallingActivity;

/**
 * Full screen host of KpiChapterExpandFragment. The Intent extras (those of SectionsListFragment
 * plus ARG_SECTION_INDEX) become the fragment's arguments.
 */
public class KpiChapterExpandActivity extends PincodeCallingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after a recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                KpiChapterExpandFragment fragment = new KpiChapterExpandFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, fragment)
                        .commit();
            }
        }
    }
}
