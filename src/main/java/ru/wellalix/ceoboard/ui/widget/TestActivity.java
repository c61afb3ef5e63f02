/*
 * Activity that only sets activity_test_temp as its content after BaseActivity's own onCreate
 * runs.
 */
package ru.wellalix.ceoboard.ui.widget;

import android.os.Bundle;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_temp);
    }
}
