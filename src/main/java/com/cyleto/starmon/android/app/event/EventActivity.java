/*
 * Event list entry activity: the shared container layout with one event fragment, placed without a
 * back stack entry, so back leaves the activity.
 */
package com.cyleto.starmon.android.app.event;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;

/**
 * Hosts EventFragment, the list of events, and passes it the launching intent's extras.
 */
public class EventActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        // A new fragment on each onCreate; the launching intent's extras become its arguments as
        // they are.
        EventFragment fragment = new EventFragment();
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
    }
}
