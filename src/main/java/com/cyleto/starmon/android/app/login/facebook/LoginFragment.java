/*
 * Drives Facebook sign-in from the login screen and then registers the user with the server. A
 * button click, or for a publish request the creation of the view, launches FacebookActivity with
 * the matching permission and request code. On RESULT_OK, a login result calls login(), which
 * sends the user from User.getUserForFacebook through LoginProvider and opens MainActivity with
 * the returned user, while a publish result just finishes the host activity with RESULT_OK. A
 * non-OK result or a failed registration shows the button again.
 */
package com.cyleto.starmon.android.app.login.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.login.FacebookActivity;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.UserResponse;

public class LoginFragment extends StarMonFragment<LoginProvider, LoginView>
        implements LoginView.OnLoginViewListener {

    /**
     * Kind of request the host passed; it is REQUEST_FACEBOOK unless the arguments carry another
     * request_code.
     */
    private int requestCode;

    @Override
    protected LoginProvider onCreateProvider() {
        return new LoginProvider(getActionBarActivity());
    }

    @Override
    protected LoginView onCreateLayout(LayoutInflater inflater,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new LoginView(getActionBarActivity(), container);
    }

    @Override
    protected void onProcessArguments(Bundle arguments) {
        super.onProcessArguments(arguments);
        if (arguments != null) {
            requestCode = arguments.getInt(StringKeySet.request_code, LoginActivity.REQUEST_FACEBOOK);
        } else {
            requestCode = LoginActivity.REQUEST_FACEBOOK;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLayout().setOnLoginViewListener(this);
        // Publish requests start the permission flow as soon as the view exists, with no click
        // needed.
        if (requestCode == LoginActivity.REQUEST_FACEBOOK_PUBLISH) {
            Bundle bundle = new Bundle();
            bundle.putInt(StringKeySet.permission, FacebookActivity.PERMISSION_PUBLISH);
            getDelegator().getIntentUtil(this).targetActivity(FacebookActivity.class).bundle(bundle).requestCode(FacebookActivity.REQUEST_FACEBOOK_LOGIN_BEFORE_ACTION).show();
        }
    }

    @Override
    public void onClickLoginForFacebook() {
        // Only REQUEST_FACEBOOK asks for login permission; any other code, including
        // REQUEST_FACEBOOK_PUBLISH, asks for publish permission.
        if (requestCode == LoginActivity.REQUEST_FACEBOOK) {
            Bundle bundle = new Bundle();
            bundle.putInt(StringKeySet.permission, FacebookActivity.PERMISSION_LOGIN);
            getDelegator().getIntentUtil(this).targetActivity(FacebookActivity.class).bundle(bundle).requestCode(FacebookActivity.REQUEST_FACEBOOK_LOGIN).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(StringKeySet.permission, FacebookActivity.PERMISSION_PUBLISH);
            getDelegator().getIntentUtil(this).targetActivity(FacebookActivity.class).bundle(bundle).requestCode(FacebookActivity.REQUEST_FACEBOOK_LOGIN_BEFORE_ACTION).show();
        }

        // Hidden to block repeated taps while FacebookActivity runs; onActivityResult and onError
        // make it visible again.
        getLayout().setLoginButtonVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers a cancel and every FacebookActivity path that finishes without setting RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            getLayout().setLoginButtonVisibility(View.VISIBLE);
        } else {
            switch (requestCode) {
                case FacebookActivity.REQUEST_FACEBOOK_LOGIN:
                    login();
                    break;
                // Publish permission is all the host needed here, so the result is passed up and
                // no server login happens.
                case FacebookActivity.REQUEST_FACEBOOK_LOGIN_BEFORE_ACTION:
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
            }
        }
    }

    public void login() {
        // Sent as the user payload of the register request made by LoginProvider.login.
        final User facebookUser = User.getUserForFacebook();

        getProvider().login(new LoginHandler(getActionBarActivity()) {
            @Override
            protected void onComplete(final UserResponse responseData) {
                final User mainUser = responseData.getUser();
                Bundle bundle = new Bundle();
                bundle.putSerializable(StringKeySet.user, mainUser);
                LoginFragment.this.getDelegator().getIntentUtil().targetActivity(MainActivity.class).bundle(bundle).show();
                LoginFragment.this.getActivity().finish();
            }

            @Override
            protected void onError() {
                super.onError();
                LoginFragment.this.getLayout().setLoginButtonVisibility(View.VISIBLE);
            }

            @Override
            protected void onProcessUnknownError(Exception e) {
                // An exception message containing "I/O" is treated as the server being
                // unreachable. It shows a dialog that cannot be cancelled and tracks both its
                // display and the OK tap, and OK closes the activity; any other error goes to the
                // default handling.
                if (e.getMessage() != null && e.getMessage().contains("I/O")) {
                    TrackingDelegator.sendEvent("ServerDown", "Show", "Login");
                    new AlertDialog.Builder(LoginFragment.this.getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.server_burning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    TrackingDelegator.sendEvent("ServerDown", "Ok", "Login");
                                    LoginFragment.this.getActivity().finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    super.onProcessUnknownError(e);
                }
            }
        }, facebookUser);
    }
}
