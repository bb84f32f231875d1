/*
 * Tutorial entry activity: the shared container layout, a hidden action bar, and the pager
 * fragment placed with the launching intent's extras.
 */
package com.cyleto.starmon.android.app.tutorial;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;

/**
 * Hosts the tutorial pager without an action bar; the pager's last page finishes this activity.
 */
public class TutorialActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        // Hidden after super.onCreate has enabled its Up arrow, so no Up control shows on the
        // tutorial pages.
        getSupportActionBar().hide();

        TutorialPagerFragment fragment = new TutorialPagerFragment();
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
    }
}
