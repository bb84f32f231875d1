/*
 * Hosts a MonstersFragment in the shared container layout and passes the launching intent's extras
 * to it as fragment arguments. The result is set to OK during creation, so the caller gets
 * RESULT_OK however this screen is left. The action-bar up button opens MainActivity with the
 * current user in a bundle, through the intent helper's removeTask step, instead of using the
 * default up handling.
 */
package com.cyleto.starmon.android.app.monsters;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;

public class MonstersActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MonstersFragment fragment = new MonstersFragment();
        // The fragment reads its userId from these extras, so any caller that wants a particular
        // user's list must put that id in the intent.
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            User user = StarMonApplication.getCurrentUser();
            Bundle bundle = new Bundle();
            bundle.putSerializable(StringKeySet.user, user);
            getDelegator().getIntentUtil(this).removeTask()
                    .targetActivity(MainActivity.class)
                    .bundle(bundle)
                    .show();
            response = true;
        } else {
            response = super.onOptionsItemSelected(item);
        }
        return response;
    }

}
