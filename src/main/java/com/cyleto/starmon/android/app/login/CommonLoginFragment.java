/*
 * Runs the login screen with Kakao and Facebook options. Both paths end in login, which registers
 * a User with the server through the provider, opens MainActivity with the returned user and
 * finishes the host activity. For Kakao, onResume initializes the session, and once it is open the
 * Kakao profile is fetched, stored in preferences and turned into a user. For Facebook,
 * FacebookActivity is started for a result, and an OK result logs in a Facebook user. Both buttons
 * are hidden while Kakao session work runs, and every failure path makes them visible again.
 */
package com.cyleto.starmon.android.app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.login.facebook.LoginHandler;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;
import com.kakao.widget.LoginButton;

import net.garleza.android.lib.util.BaseSharedPreference;

/**
 * The fragment receives Facebook clicks from its view and Kakao session events as a
 * SessionCallback.
 */
public class CommonLoginFragment
        extends StarMonFragment<CommonLoginProvider, CommonLoginView>
        implements CommonLoginView.OnCommonLoginViewListener, SessionCallback {
    /**
     * The user is sent as a registration request; the handler below reacts to the server's reply.
     */
    public void login(User user) {
        getProvider().login(new LoginHandler(getActionBarActivity()) {
            @Override
            protected void onComplete(UserResponse responseData) {
                // MainActivity receives the user returned by the server, not the one sent.
                // Finishing the host activity keeps back from returning to login.
                User loginUser = responseData.getUser();
                Bundle userBundle = new Bundle();
                userBundle.putSerializable(StringKeySet.user, loginUser);
                CommonLoginFragment.this.getDelegator().getIntentUtil().targetActivity(MainActivity.class)
                        .bundle(userBundle).show();
                CommonLoginFragment.this.getActivity().finish();
            }

            @Override
            protected void onError() {
                super.onError();
                // On error both buttons are shown again so the user can retry, but only when the
                // layout still exists.
                if (CommonLoginFragment.this.getLayout() != null) {
                    LoginButton kakaoButton = CommonLoginFragment.this.getLayout().getKakaoButton();
                    if (kakaoButton != null) {
                        kakaoButton.setVisibility(View.VISIBLE);
                    }
                    Button facebookButton = CommonLoginFragment.this.getLayout().getFacebookButton();
                    if (facebookButton != null) {
                        facebookButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onProcessUnknownError(Exception e) {
                // 서버에 접속할 수 없으면 안내 후 종료
                if (e.getMessage() != null && e.getMessage().contains("I/O")) {
                    TrackingDelegator.sendEvent("ServerDown", "Show", "Login");
                    new AlertDialog.Builder(CommonLoginFragment.this.getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.server_burning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    TrackingDelegator.sendEvent("ServerDown", "Ok", "Login");
                                    CommonLoginFragment.this.getActivity().finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    super.onProcessUnknownError(e);
                    if (CommonLoginFragment.this.getLayout() != null) {
                        LoginButton kakaoButton = CommonLoginFragment.this.getLayout().getKakaoButton();
                        if (kakaoButton != null) {
                            kakaoButton.setVisibility(View.VISIBLE);
                        }
                        Button facebookButton = CommonLoginFragment.this.getLayout().getFacebookButton();
                        if (facebookButton != null) {
                            facebookButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, user);
    }

    @Override
    public void onClickFacebook() {
        Bundle facebookBundle = new Bundle();
        // The request code routes the result to the REQUEST_FACEBOOK_LOGIN branch of
        // onActivityResult.
        facebookBundle.putInt(StringKeySet.permission, FacebookActivity.PERMISSION_LOGIN);
        getDelegator().getIntentUtil(this).targetActivity(FacebookActivity.class)
                .bundle(facebookBundle).requestCode(FacebookActivity.REQUEST_FACEBOOK_LOGIN).show();
        // Both buttons are made visible right after FacebookActivity is launched.
        if (getLayout() != null) {
            LoginButton kakaoButton = getLayout().getKakaoButton();
            if (kakaoButton != null) {
                kakaoButton.setVisibility(View.VISIBLE);
            }
            Button facebookButton = getLayout().getFacebookButton();
            if (facebookButton != null) {
                facebookButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected CommonLoginView onCreateLayout(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return new CommonLoginView(getActionBarActivity(), viewGroup);
    }

    @Override
    protected CommonLoginProvider onCreateProvider() {
        return new CommonLoginProvider(getActionBarActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When initializeSession returns true, both buttons are hidden and the outcome is left to
        // the SessionCallback methods. Otherwise a session that is already open is handled at once
        // through onSessionOpened.
        if (Session.initializeSession(getActivity(), this)) {
            if (getLayout() != null) {
                LoginButton loginButton = getLayout().getKakaoButton();
                if (loginButton != null) {
                    loginButton.setVisibility(View.GONE);
                }
                Button facebookButton = getLayout().getFacebookButton();
                if (facebookButton != null) {
                    facebookButton.setVisibility(View.GONE);
                }
            }
        } else {
            Session session = Session.getCurrentSession();
            if (session.isOpened()) {
                onSessionOpened();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK restores both buttons, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            LoginButton kakaoButton = getLayout().getKakaoButton();
            if (kakaoButton != null) {
                kakaoButton.setVisibility(View.VISIBLE);
            }
            Button facebookButton = getLayout().getFacebookButton();
            if (facebookButton != null) {
                facebookButton.setVisibility(View.VISIBLE);
            }
        } else {
            switch (requestCode) {
                case FacebookActivity.REQUEST_FACEBOOK_LOGIN:
                    // A plain login request registers a Facebook user. A request made before an
                    // action instead passes OK back to the host's caller and closes. Other codes
                    // are ignored.
                    login(User.getUserForFacebook());
                    break;
                case FacebookActivity.REQUEST_FACEBOOK_LOGIN_BEFORE_ACTION:
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSessionClosed(KakaoException e) {
        // A closed or failed Kakao session brings both buttons back so the user can choose again.
        if (getLayout() != null) {
            LoginButton kakaoButton = getLayout().getKakaoButton();
            if (kakaoButton != null) {
                kakaoButton.setVisibility(View.VISIBLE);
            }
            Button facebookButton = getLayout().getFacebookButton();
            if (facebookButton != null) {
                facebookButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSessionOpened() {
        // Both buttons are hidden during the profile request, and each failure callback below
        // restores them.
        getLayout().getKakaoButton().setVisibility(View.GONE);
        getLayout().getFacebookButton().setVisibility(View.GONE);
        getProvider().getKakaoMe(new MeResponseCallback() {
            @Override
            protected void onFailure(APIErrorResult apiErrorResult) {
                showToast(apiErrorResult.getErrorMessage());
                if (CommonLoginFragment.this.getLayout() != null) {
                    LoginButton kakaoButton = CommonLoginFragment.this.getLayout().getKakaoButton();
                    if (kakaoButton != null) {
                        kakaoButton.setVisibility(View.VISIBLE);
                    }
                    Button facebookButton = CommonLoginFragment.this.getLayout().getFacebookButton();
                    if (facebookButton != null) {
                        facebookButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onNotSignedUp() {
                showToast(R.string.not_sign_up_kakao);
                if (CommonLoginFragment.this.getLayout() != null) {
                    LoginButton kakaoButton = CommonLoginFragment.this.getLayout().getKakaoButton();
                    if (kakaoButton != null) {
                        kakaoButton.setVisibility(View.VISIBLE);
                    }
                    Button facebookButton = CommonLoginFragment.this.getLayout().getFacebookButton();
                    if (facebookButton != null) {
                        facebookButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onSessionClosedFailure(APIErrorResult apiErrorResult) {
                showToast(apiErrorResult.getErrorMessage());
                if (CommonLoginFragment.this.getLayout() != null) {
                    LoginButton kakaoButton = CommonLoginFragment.this.getLayout().getKakaoButton();
                    if (kakaoButton != null) {
                        kakaoButton.setVisibility(View.VISIBLE);
                    }
                    Button facebookButton = CommonLoginFragment.this.getLayout().getFacebookButton();
                    if (facebookButton != null) {
                        facebookButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onSuccess(final UserProfile result) {
                Session session = Session.getCurrentSession();
                // The Kakao id, stored as a string, and the session access token are committed
                // together. The profile JSON is committed next, and both writes happen before
                // login is called.
                BaseSharedPreference.getInstance()
                        .putString("kakaoUserId", String.valueOf(result.getId()))
                        .putString(StringKeySet.accessToken, session.getAccessToken())
                        .commit();
                BaseSharedPreference.getInstance()
                        .putString("kakaoUser", result.toJson())
                        .commit();
                login(User.getUserForKakao());
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is registered once its view exists, so Facebook clicks reach
        // onClickFacebook.
        getLayout().setOnCommonLoginViewListener(this);
    }
}
