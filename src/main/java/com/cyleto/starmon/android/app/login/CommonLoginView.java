/*
 * Inflates the common_login layout and exposes its Kakao and Facebook buttons so the fragment can
 * show or hide them. It forwards Facebook button clicks to a registered listener; no click
 * listener is set on the Kakao button here.
 */
package com.cyleto.starmon.android.app.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyleto.starmon.android.R;
import com.kakao.widget.LoginButton;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

public class CommonLoginView extends BaseLayout<CommonLoginProvider> implements View.OnClickListener {

    public interface OnCommonLoginViewListener {
        void onClickFacebook();
    }

    /**
     * These stay null until onCreate finds the views.
     */
    private LoginButton bKakao;
    private Button bFacebook;
    private OnCommonLoginViewListener onCommonLoginViewListener;

    public CommonLoginView(BaseActionBarActivity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
        setContentView(R.layout.common_login);
    }

    public Button getFacebookButton() {
        return bFacebook;
    }

    public LoginButton getKakaoButton() {
        return bKakao;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped, and only the Facebook button's
        // id is handled.
        if (onCommonLoginViewListener != null) {
            switch (view.getId()) {
                case R.id.common_login_b_facebook:
                    onCommonLoginViewListener.onClickFacebook();
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bKakao = (LoginButton) findViewById(R.id.common_login_b_kakao);
        bFacebook = (Button) findViewById(R.id.common_login_b_facebook);
        // Only the Facebook button is routed through this view's onClick.
        bFacebook.setOnClickListener(this);
    }

    public void setOnCommonLoginViewListener(OnCommonLoginViewListener onCommonLoginViewListener) {
        this.onCommonLoginViewListener = onCommonLoginViewListener;
    }

}
