/*
 * Settings entry activity that builds the shared one-container layout and shows the settings
 * fragment without a back stack entry, so back leaves the screen.
 */
package com.cyleto.starmon.android.app.settings;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;

/**
 * Hosts SettingsFragment and passes it the launching intent's extras.
 */
public class SettingsActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(getIntent().getExtras());
        // The commit runs asynchronously, so the fragment appears once the transaction executes.
        replaceFragment(fragment);
    }
}
