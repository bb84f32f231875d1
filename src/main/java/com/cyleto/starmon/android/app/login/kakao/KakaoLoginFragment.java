/*
 * Hosts the Kakao login screen. It builds a KakaoLoginView and a KakaoLoginProvider and registers
 * itself as the session callback of the view's login button. It closes its activity with RESULT_OK
 * once a Kakao session is open. On resume it asks the Kakao SDK to initialize the session, and the
 * button's visibility follows the outcome.
 */
package com.cyleto.starmon.android.app.login.kakao;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.exception.KakaoException;
import com.kakao.widget.LoginButton;

public class KakaoLoginFragment extends StarMonFragment<KakaoLoginProvider, KakaoLoginView> implements
        SessionCallback {

    /**
     * Mark - LifeCycle
     */

    @Override
    protected KakaoLoginView onCreateLayout(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
            @Nullable Bundle savedInstanceState) {
        return new KakaoLoginView(getActionBarActivity(), viewGroup);
    }

    @Override
    protected KakaoLoginProvider onCreateProvider() {
        return new KakaoLoginProvider(getActionBarActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When initializeSession returns true, the login button is hidden. Otherwise, a current
        // session that is already open goes straight to onSessionOpened, so the button is never
        // needed.
        if (Session.initializeSession(getActivity(), this)) {
            if (getLayout() != null) {
                LoginButton loginButton = getLayout().getLoginButton();
                if (loginButton != null) {
                    loginButton.setVisibility(View.GONE);
                }
            }
        } else if (Session.getCurrentSession().isOpened()) { // if session is opened
            onSessionOpened();
        }
    }

    @Override
    public void onSessionClosed(KakaoException exception) {
        // Shows the button again after the session closes so the user can try again. The exception
        // is not inspected.
        if (getLayout() != null) {
            LoginButton loginButton = getLayout().getLoginButton();
            if (loginButton != null) {
                loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSessionOpened() {
        // Reports success to the calling activity and finishes it. Unlike the other handlers, this
        // one assumes the layout and its button already exist.
        getLayout().getLoginButton().setVisibility(View.GONE);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment so that logins started from the button report back through
        // onSessionOpened and onSessionClosed.
        getLayout().getLoginButton().setLoginSessionCallback(this);
    }

}
