/*
 * Inflates the kakao_login layout and exposes its Kakao LoginButton to the fragment.
 */
package com.cyleto.starmon.android.app.login.kakao;

import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.kakao.widget.LoginButton;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

public class KakaoLoginView extends BaseLayout<KakaoLoginProvider> {

    private LoginButton loginButton;

    public KakaoLoginView(BaseActionBarActivity baseActionBarActivity, ViewGroup viewGroup) {
        super(baseActionBarActivity, viewGroup);
        setContentView(R.layout.kakao_login);
    }

    public LoginButton getLoginButton() {
        return loginButton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The field stays null until onCreate runs, so getLoginButton can return null before then.
        // The fragment null-checks it in onResume and onSessionClosed.
        loginButton = (LoginButton) findViewById(R.id.kakao_login_button);
    }

}
