/*
 * Runs the Facebook SDK sign-in for the calling screen and reports the outcome through its
 * activity result. onCreate reads the requested permission kind from the intent, gets or builds
 * the active Session, and starts either a read open (login) or, for publish, closes the session
 * and opens a new one for publishing. Once the session is open, through the status callback or
 * onActivityResult, initFacebookData either finishes at once when profile data is already cached
 * in shared preferences, or fetches the Graph "me" user, stores its id and access token, then
 * fetches the profile with email and stores it before returning RESULT_OK. The pendingRequest
 * flag, kept across state saves, gates both completion paths.
 */
package com.cyleto.starmon.android.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.net.NetworkCommand;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

import net.garleza.android.lib.net.ResponseListener;
import net.garleza.android.lib.util.BaseSharedPreference;

import org.json.JSONObject;

public class FacebookActivity extends StarMonActivity {

    /**
     * Request codes callers use when starting this activity; LoginFragment uses
     * REQUEST_FACEBOOK_LOGIN for plain login and REQUEST_FACEBOOK_LOGIN_BEFORE_ACTION for publish
     * permission.
     */
    public static final int REQUEST_FACEBOOK_LOGIN = 18;
    public static final int REQUEST_FACEBOOK_LOGIN_BEFORE_ACTION = 19;
    public static final int PERMISSION_LOGIN = 0;
    public static final int PERMISSION_PUBLISH = 1;
    public static final int PERMISSION_NOTHING = -1;
    /**
     * Static, so the last requested permission kind outlives this instance; onCreate overwrites it
     * on every launch, defaulting to login.
     */
    public static int CURRENT_PERMISSION = PERMISSION_NOTHING;


    static final String PENDING_REQUEST_BUNDLE_KEY = "com.cyleto.starmon.android:PendingRequest";
    private final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    private final List<String> LOGIN_PERMISSIONS = Arrays.asList("email, public_profile, user_friends");
    /**
     * Set to true just before an open request is sent; the status callback and onActivityResult go
     * on to initFacebookData only while it is true.
     */
    boolean pendingRequest;
    Session session;

    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        getSupportActionBar().hide();
        setContentView(R.layout.facebook);

        // With no extras, or with extras that lack the permission key, the request is treated as a
        // plain login.
        if (getIntent().getExtras() != null)
            CURRENT_PERMISSION = getIntent().getIntExtra(StringKeySet.permission, PERMISSION_LOGIN);
        else CURRENT_PERMISSION = PERMISSION_LOGIN;

        // Must run before the switch, since both permission paths use the session field.
        session = createSession();

        switch (CURRENT_PERMISSION) {
            case PERMISSION_LOGIN:
                getLoginPermission();
                break;
            case PERMISSION_PUBLISH:
                getPublishPermission();
                break;
            // Any permission value other than login or publish falls back to login.
            default:
                getLoginPermission();
                break;
        }
    }

    private Session createSession() {

        // Reuses the SDK's process-wide active session while it is still usable; a closed session
        // is replaced by a new one built with the app id and registered as active.
        Session session = Session.getActiveSession();

        if (session == null || session.getState().isClosed()) {
            session = new Session.Builder(this).setApplicationId(getString(R.string.app_id)).build();
            Session.setActiveSession(session);
        }
        return session;
    }

    private void getLoginPermission() {
        // An already-open session skips the login UI and goes straight to loading user data.
        if (session.isOpened()) initFacebookData();
        else {
            pendingRequest = true;
            Session.OpenRequest openRequest = new Session.OpenRequest(this);
            if (openRequest != null) {
                openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                openRequest.setPermissions(LOGIN_PERMISSIONS);
                openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                openRequest.setCallback(callback);
            }
            // Single sign-on with web fallback; the outcome arrives through onActivityResult and
            // the status callback.
            session.openForRead(openRequest);
        }
    }

    /**
     * Fetches profile JSON through NetworkCommand.facebookAboutMe and caches the raw JSON string
     * under the facebookUser key before returning RESULT_OK; on a network error it finishes
     * without setting a result, so the caller receives RESULT_CANCELED.
     */
    final void getMeWithEmail() {
        NetworkCommand.facebookAboutMe(new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                finish();
            }

            @Override
            public void onResponse(JSONObject response) {
                BaseSharedPreference.getInstance().putString(StringKeySet.facebookUser, response.toString()).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    private void getPublishPermission() {
        // Closing first matters because createSession only builds a new session when the active
        // one is closed, so the publish request always starts from a fresh session.
        session.close();
        session = createSession();
        pendingRequest = true;
        Session.OpenRequest openRequest = new Session.OpenRequest(this);
        if (openRequest != null) {
            openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
            openRequest.setPermissions(PUBLISH_PERMISSIONS);
            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            openRequest.setCallback(callback);
        }
        session.openForPublish(openRequest);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag so that a result delivered after the activity was recreated is still
        // handled.
        pendingRequest = savedInstanceState.getBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
    }

    /**
     * The cached profile is reused only when both a user id and the facebookUser JSON are stored;
     * if either is missing, the Graph "me" request runs again and refreshes both.
     */
    public void initFacebookData() {
        String facebookUserId = BaseSharedPreference.getInstance().getString(StringKeySet.facebookUserId, "");
        if (facebookUserId != null && !facebookUserId.equals(""))
            if (BaseSharedPreference.getInstance().getString(StringKeySet.facebookUser, "").length() == 0)
                openSessionMe();
            else {
                setResult(RESULT_OK);
                finish();
            }
        else openSessionMe();
    }

    private void openSessionMe() {
        // Reads the SDK's active session, which createSession registered; the request is sent only
        // when that session is open.
        final Session activeSession = Session.getActiveSession();
        if (activeSession.isOpened()) {
            Request.newMeRequest(activeSession, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null && response != null) {
                        String userId = user.getId();
                        String accessToken = activeSession.getAccessToken();
                        // The id and token are committed before the email fetch, so they stay
                        // stored even if that fetch fails.
                        BaseSharedPreference.getInstance().putString(StringKeySet.facebookUserId, userId).putString(StringKeySet.accessToken, accessToken).commit();
                        getMeWithEmail();
                    } else {
                        // A null user or response is reported to the user as a network problem,
                        // and the activity closes without a result.
                        Toast.makeText(getApplicationContext(), R.string.check_your_network_state, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }).executeAsync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Aborts when any of three things holds: the SDK did not handle the result, no open
        // request is pending, or the session did not end up open.
        if (!session.onActivityResult(this, requestCode, resultCode, data) ||
                !pendingRequest || !session.getState().isOpened()) {
            //force cut the processing.
            Toast.makeText(this, R.string.failed_facebook_login, Toast.LENGTH_SHORT).show();
            finish();
        } else
            initFacebookData();

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that closing plays no animation, matching the transition
        // override in onCreate.
        overridePendingTransition(0, 0);
    }

    /**
     * Fires on every session state change; it continues only while a request is pending, and it
     * checks the activity's session field rather than the callback's argument.
     */
    Session.StatusCallback callback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (pendingRequest && FacebookActivity.this.session.getState().isOpened())
                initFacebookData();
        }
    };
}
