/*
 * Hosts the message screens in one container. On creation it reads an optional request code from
 * the intent extras and installs either the tabbed screen or the message box list, handing the
 * same extras to that fragment. The action bar's up button opens MainActivity with the current
 * user in a bundle through the intent helper chain, calling removeTask on it. Every other menu
 * item is left to the superclass.
 */
package com.cyleto.starmon.android.app.message;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;

public class MessageActivity extends StarMonActivity {

    /**
     * Request code values compared against the extra stored under StringKeySet.request_code; only
     * REQUEST_TAB selects the tabbed screen.
     */
    public static final int REQUEST_TAB = 3307;
    public static final int REQUEST_MESSAGE_BOX = 3308;

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle args = getIntent().getExtras();
        // The box list is the default when there are no extras or the key is missing. For example,
        // request_code 3307 shows the tabs, while 3308, any other value or no extras shows the box
        // list.
        int requestCode = REQUEST_MESSAGE_BOX;
        if(args !=null){
            requestCode = args.getInt(StringKeySet.request_code, REQUEST_MESSAGE_BOX);
        }
        switch (requestCode){
            case REQUEST_TAB:
                MessageTabFragment tabFragment = new MessageTabFragment();
                // args may be null here, in which case the fragment gets null arguments.
                tabFragment.setArguments(args);
                replaceFragment(tabFragment);
                break;
            default:
                MessageBoxFragment boxFragment = new MessageBoxFragment();
                boxFragment.setArguments(args);
                replaceFragment(boxFragment);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){

            case android.R.id.home:

                // The current user is put in the bundle under StringKeySet.user, so MainActivity
                // receives it when navigating up.
                User user = StarMonApplication.getCurrentUser();

                Bundle bundle = new Bundle();
                bundle.putSerializable(StringKeySet.user, user);
                getDelegator()
                        .getIntentUtil(this)
                        .removeTask()
                        .targetActivity(MainActivity.class)
                        .bundle(bundle)
                        .show();
                // Returning true marks the up event as handled, so the superclass never sees it.
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
