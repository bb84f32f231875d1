/*
 * Hosts either the tabbed friends screen or the plain friends list in the common container,
 * choosing by the request code in the launch intent, and handles the Up button. The intent extras
 * are passed unchanged as the fragment's arguments.
 */
package com.cyleto.starmon.android.app.friends;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.app.BaseFragment;

public class FriendsActivity extends StarMonActivity {
    
    public static final int REQUEST_TAB = 1001;
    public static final int REQUEST_ONLY_FRIENDS = 1002;
    
    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        
        BaseFragment fragment = null;
        // A missing code defaults to REQUEST_ONLY_FRIENDS, and any code other than REQUEST_TAB
        // also gives FriendsFragment.
        switch (getIntent().getIntExtra(StringKeySet.request_code, FriendsActivity.REQUEST_ONLY_FRIENDS)) {
        case REQUEST_TAB:
            fragment = new FriendsTabFragment();
            break;
        
        default:
            fragment = new FriendsFragment();
            break;
        }
        
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = true;
        // Up depends on whose friends are shown. When the user in the extras is the signed-in
        // user, MainActivity is started with that user through removeTask; for anyone else Up acts
        // like Back. This requires the extras to carry a user.
        if (item.getItemId() == android.R.id.home) {
            User me = StarMonApplication.getCurrentUser();
            User user = (User) getIntent().getExtras().getSerializable(StringKeySet.user);
            if (me.getUserId().equals(user.getUserId())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(StringKeySet.user, me);
                getDelegator().getIntentUtil(this).removeTask().targetActivity(MainActivity.class).bundle(bundle).show();
            } else {
                onBackPressed();
            }
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        
        return isConsumed;
    }
    
}
