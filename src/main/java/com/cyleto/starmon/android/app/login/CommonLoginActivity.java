/*
 * Login entry activity: it lays out the shared container, hides the action bar and shows the login
 * fragment with the launching extras.
 */
package com.cyleto.starmon.android.app.login;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;

/**
 * The first screen without a stored login: hosts CommonLoginFragment, with its Facebook and Kakao
 * buttons, without an action bar.
 */
public class CommonLoginActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        // Hidden after super.onCreate has enabled the Up arrow on this bar; hiding removes both,
        // so back is the only way out.
        getSupportActionBar().hide();

        CommonLoginFragment fragment = new CommonLoginFragment();
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
    }
}
