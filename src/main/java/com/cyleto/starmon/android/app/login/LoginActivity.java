/*
 * Hosts the login screen and picks which fragment to show from the request_code intent extra. Both
 * Facebook codes get a LoginFragment that receives the intent extras as arguments, so it can tell
 * login from publish. Both Kakao codes get a KakaoLoginFragment without arguments.
 */
package com.cyleto.starmon.android.app.login;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.login.facebook.LoginFragment;
import com.cyleto.starmon.android.app.login.kakao.KakaoLoginFragment;
import com.cyleto.starmon.android.common.StringKeySet;

public class LoginActivity extends StarMonActivity {


    /**
     * Values callers pass as the request_code extra; when the extra is missing, REQUEST_FACEBOOK
     * is used.
     */
    public static final int REQUEST_FACEBOOK = 1721;
    public static final int REQUEST_FACEBOOK_PUBLISH = 1722;
    public static final int REQUEST_KAKAO = 1723;
    public static final int REQUEST_KAKAO_STORY = 1724;

    @Override
    public int getContentViewId() {
        // Container id from the activity_common layout set in onCreate.
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_common);

        getSupportActionBar().hide();

        LoginFragment loginFragment;
        KakaoLoginFragment kakaoLoginFragment;

        // A code that matches no case leaves the container empty.
        switch (getIntent().getIntExtra(StringKeySet.request_code, REQUEST_FACEBOOK)) {
            case LoginActivity.REQUEST_FACEBOOK:
            case LoginActivity.REQUEST_FACEBOOK_PUBLISH:
                loginFragment = new LoginFragment();
                loginFragment.setArguments(getIntent().getExtras());
                replaceFragment(loginFragment);
                break;
            case LoginActivity.REQUEST_KAKAO:
            case LoginActivity.REQUEST_KAKAO_STORY:
                kakaoLoginFragment = new KakaoLoginFragment();
                replaceFragment(kakaoLoginFragment);
                break;
        }

    }

}
