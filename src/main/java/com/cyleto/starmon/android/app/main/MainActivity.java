/*
 * Hosts the home screen. It sets up a custom action bar with event and settings buttons, then
 * places a MainFragment that receives the launching intent's extras as its arguments. On the first
 * launch it also opens the tutorial. Action bar clicks go through onClick to the matching
 * activity, and the home item is consumed without any action.
 */
package com.cyleto.starmon.android.app.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.event.EventActivity;
import com.cyleto.starmon.android.app.gcm.NoticeActivity;
import com.cyleto.starmon.android.app.settings.SettingsActivity;
import com.cyleto.starmon.android.app.tutorial.TutorialActivity;

import net.garleza.android.lib.util.BaseSharedPreference;

public class MainActivity extends StarMonActivity implements View.OnClickListener {

    /**
     * Returns the id of the container view inside activity_common.
     */
    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    /**
     * Mark - View.OnClickListener
     */

    @Override
    public void onClick(View view) {
        // Only the two custom action bar buttons are wired to this listener. Any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.actionbar_main_event:
                getDelegator().getIntentUtil().targetActivity(EventActivity.class).show();
                break;
            case R.id.actionbar_main_setting:
                getDelegator().getIntentUtil().targetActivity(SettingsActivity.class).show();
                break;
        }
    }

    /**
     * Mark - LifeCycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setCustomView(R.layout.actionbar_main);
        // getCustomView can return null, so listeners are attached only when the inflated view
        // exists.
        View customView = getSupportActionBar().getCustomView();
        if (customView != null) {
            customView.findViewById(R.id.actionbar_main_event).setOnClickListener(this);
            customView.findViewById(R.id.actionbar_main_setting).setOnClickListener(this);
        }

        getSupportActionBar().setDisplayShowCustomEnabled(true);

        MainFragment mainFragment = new MainFragment();
        // The extras are forwarded so that MainFragment can read the user passed to this activity
        // in onProcessArguments.
        mainFragment.setArguments(getIntent().getExtras());
        replaceFragment(mainFragment);

        // The flag is written and committed before the tutorial opens. As a result the tutorial
        // shows only once, even if it is left early.
        if (!BaseSharedPreference.getInstance().getBoolean("isShownTutorial", false)) {
            BaseSharedPreference.getInstance().putBoolean("isShownTutorial", true).commit();
            getDelegator().getIntentUtil().targetActivity(TutorialActivity.class).show();
        }

        NoticeActivity.showNoticeMessages(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Home is consumed here because up navigation is turned off on this screen.
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
