/*
 * Decides at launch where the user goes. With no stored access token it waits 2.5 seconds and
 * opens the common login screen; otherwise it reads the stored auth type and fetches the Kakao or
 * Facebook profile. Either profile path ends in login(), which sends the user to the server
 * through the shared request queue and, on success, opens MainActivity with the returned user.
 * Failures loop back: Kakao errors relaunch LoginActivity for a result, and a Facebook profile
 * error launches FacebookActivity for a result. An OK result from either re-enters the profile or
 * login step via onActivityResult.
 */
package com.cyleto.starmon.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.appwidget.WidgetUpdateReceiver;
import com.cyleto.starmon.android.app.friends.FriendsProvider;
import com.cyleto.starmon.android.app.login.CommonLoginActivity;
import com.cyleto.starmon.android.app.login.FacebookActivity;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.app.login.facebook.LoginHandler;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.command.UserRegisterCommand;
import com.cyleto.starmon.android.model.common.AuthType;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.net.NetworkCommand;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;

import net.garleza.android.lib.app.BaseActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.gcm.CommonUtilities;
import net.garleza.android.lib.net.ResponseListener;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

/**
 * <p>Splash Activity</p>
 *
 *
 */
public class SplashActivity extends BaseActivity implements SessionCallback {
    /**
     * Log tag for the profile and login steps.
     */
    private static final String TAG = "SplashActivity";


    /**
     * Finishing keeps the splash off the back stack, so Back from the login screen does not return
     * here.
     */
    final void moveToLogin() {
        startActivity(new Intent(SplashActivity.this, CommonLoginActivity.class));
        finish();
    }
    /**
     * Opens LoginActivity in its Kakao mode; reached when the session closes and from every
     * requestMe failure.
     */
    final void onKakaoLoginRetry() {
        Bundle extras = new Bundle();
        // Code 1723 goes both in the extras and as the request code; an OK result comes back
        // through onActivityResult.
        extras.putInt(StringKeySet.request_code, LoginActivity.REQUEST_KAKAO);
        getDelegator().getIntentUtil(this)
                .targetActivity(LoginActivity.class)
                .bundle(extras)
                .requestCode(LoginActivity.REQUEST_KAKAO)
                .show();
    }
    /**
     * Passing 0 and 0 drops the exit animation for every finish() this activity makes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for 18 (getFacebookMe's error path) or 1723 (the Kakao retry) leads to
        // login; anything else is dropped.
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case FacebookActivity.REQUEST_FACEBOOK_LOGIN:
                    login(User.getUserForFacebook());
                    break;
                case LoginActivity.REQUEST_KAKAO:
                    getKakaoMe();
                    break;
            }
        }
    }

    @Override
    public void onSessionOpened() {
        login(User.getUserForKakao());
    }

    /**
     * A closed Kakao session sends the user back to LoginActivity to retry.
     */
    @Override
    public void onSessionClosed(final KakaoException exception) {
        onKakaoLoginRetry();
    }


    /**
     * 카카오에서 사용자정보 획득
     */
    public void getKakaoMe() {

        // Only a false result leads to requestMe; on true nothing more happens here, and the
        // activity, passed as the SessionCallback, is left to get onSessionOpened or
        // onSessionClosed.
        if (!Session.initializeSession(this, this)) {

            UserManagement.requestMe(new MeResponseCallback() {


                // All three failure callbacks show a toast and fall back to the same Kakao retry.
                @Override
                protected void onFailure(APIErrorResult apiErrorResult) {
                    showToast(apiErrorResult.getErrorMessage());
                    onKakaoLoginRetry();
                }

                @Override
                protected void onSessionClosedFailure(APIErrorResult apiErrorResult) {
                    showToast(apiErrorResult.getErrorMessage());
                    onKakaoLoginRetry();
                }

                @Override
                protected void onNotSignedUp() {
                    showToast(R.string.not_sign_up_kakao);
                    onKakaoLoginRetry();
                }

                @Override
                protected void onSuccess(UserProfile userProfile) {
                    Session session = Session.getCurrentSession();

                    // The Kakao user id and access token are committed together, then the profile
                    // JSON, all before login is called.
                    BaseSharedPreference.getInstance().putString("kakaoUserId", String.valueOf(userProfile.getId()))
                            .putString(StringKeySet.accessToken, session.getAccessToken())
                            .commit();

                    BaseSharedPreference.getInstance().putString("kakaoUser", userProfile.toJson())
                            .commit();

                    login(User.getUserForKakao());
                }


            });

        }
    }

    /**
     * 페이스북에서 사용자의 정보 획득
     */
    public void getFacebookMe() {
        Logger.it(TAG, "me()");

        NetworkCommand.facebookAboutMe(new ResponseListener<org.json.JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                // After the base listener handles the error, FacebookActivity is opened with
                // PERMISSION_LOGIN; its OK result reaches onActivityResult and logs in.
                Bundle extras = new Bundle();
                extras.putInt(StringKeySet.permission, FacebookActivity.PERMISSION_LOGIN);
                Intent intent = new Intent(SplashActivity.this, FacebookActivity.class);
                intent.putExtras(extras);
                startActivityForResult(intent, FacebookActivity.REQUEST_FACEBOOK_LOGIN);
            }

            @Override
            public void onResponse(org.json.JSONObject response) {
                // The raw profile JSON is committed before login is called.
                BaseSharedPreference.getInstance().putString(StringKeySet.facebookUser, response.toString()).commit();
                login(User.getUserForFacebook());
            }

        });
    }


    public void login(User user) {
        Logger.it(TAG, "login()");

        // Only builds the task around the handler and user; nothing is sent until the shared
        // RequestQueue executes it below.
        RequestTask<UserRegisterCommand, UserResponse> task = RequestFactory.login(new LoginHandler() {
            @Override
            protected void onComplete(UserResponse responseData) {

                // The server's user, not the argument, is handed to MainActivity as a Serializable
                // extra, and the splash finishes.
                User loginUser = responseData.getUser();
                Bundle extras = new Bundle();
                extras.putSerializable(StringKeySet.user, loginUser);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onProcessUnknownError(Exception e) {

                // Any exception whose message contains "I/O" is treated as the server being down;
                // the null check keeps an exception without a message from throwing here.
                if( e.getMessage() != null && e.getMessage().contains("I/O") ) {

                    TrackingDelegator.sendEvent("ServerDown", "Show", "Splash");

                    // The dialog cannot be dismissed by Back or outside touches, so the only way
                    // out is OK, which logs the event and finishes.
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle(R.string.app_name).setMessage(R.string.server_burning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    TrackingDelegator.sendEvent("ServerDown", "Ok", "Splash");

                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {

                    // Other errors get the handler's default treatment.
                    super.onProcessUnknownError(e);
                }
            }
        }, user);

        RequestQueue.getInstance().execute(task);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Passed the application context rather than this activity.
        CommonUtilities.checkGCM(BaseApplication.getBaseApplicationContext());

        // Empties the static recommendation list kept by FriendsProvider before a new login
        // begins.
        if( FriendsProvider.recommends != null && FriendsProvider.recommends.size() > 0 ) {
            FriendsProvider.recommends.clear();
        }

        // A missing token reads as the empty default, so both cases wait 2500 ms on the splash
        // layout before opening the login screen.
        if( BaseSharedPreference.getInstance().getString(StringKeySet.accessToken, "").length() == 0 ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveToLogin();
                }
            }, 2500L);
        } else {

            // The stored auth type is read as an int defaulting to 0 and mapped through
            // findByValue; a null result goes straight to login.
            AuthType authType = AuthType.findByValue(BaseSharedPreference.getInstance().getInt("authType", 0));

            // This return skips the screen on/off receiver registration at the end of onCreate.
            if( authType == null ) {
                moveToLogin();
                return;
            }

            // Only KAKAOTALK and FACEBOOK start a profile fetch here.
            switch( authType ) {
                case KAKAOTALK:
                    getKakaoMe();
                    break;
                case FACEBOOK:
                    getFacebookMe();
                    break;
            }
        }

        // Register Screen on/off Receiver
        final IntentFilter filter = new IntentFilter();
        // The receiver is registered on every path that reaches here, including the delayed one,
        // before the 2500 ms have passed.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered on the application context, so it outlives this activity; only once.
        WidgetUpdateReceiver.registerOnce(filter);
    }
}
