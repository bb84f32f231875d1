/*
 * Login screen layout with one Facebook button. Clicks are forwarded to the OnLoginViewListener
 * that the owning fragment sets, and the fragment also toggles the button's visibility through
 * setLoginButtonVisibility.
 */
package com.cyleto.starmon.android.app.login.facebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyleto.starmon.android.R;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

public class LoginView extends BaseLayout<LoginProvider>
        implements View.OnClickListener {

    private Button bLogin;

    public LoginView(BaseActionBarActivity actionBarActivity, ViewGroup container) {
        super(actionBarActivity, container);
        setContentView(R.layout.login);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Looked up in onCreate rather than in the constructor; until then bLogin is null, which
        // setLoginButtonVisibility allows for.
        bLogin = (Button) findViewById(R.id.login_b_facebook);
        bLogin.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_b_facebook:
                // setOnLoginViewListener must be called before the first click; the assert states
                // this, but the next line dereferences the listener either way.
                assert onLoginViewListener != null;
                onLoginViewListener.onClickLoginForFacebook();
                break;
        }
    }

    public void setLoginButtonVisibility(int visibility) {
        if (bLogin != null) {
            bLogin.setVisibility(visibility);
        }
    }

    public void setOnLoginViewListener(OnLoginViewListener onLoginViewListener) {
        this.onLoginViewListener = onLoginViewListener;
    }

    private OnLoginViewListener onLoginViewListener;

    public interface OnLoginViewListener {
        void onClickLoginForFacebook();
    }
}
