// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (not served here; Facebook
// sign-in cannot run on this machine). A session opens as a local account taken from the system
// properties "stub.facebook.id" (default "100001"), "stub.facebook.name" (default "Star Tester")
// and "stub.facebook.email" (default "tester@example.com"). Opening is delivered later on the main
// looper, as the SDK's asynchronous login would. The access token carries the account for the
// Graph stand-in: "stub." + Base64 (URL-safe, no padding) of the UTF-8 JSON
// {"id":..,"name":..,"email":..}.
package com.facebook;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final Context applicationContext;
    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    private Session(Context context, String applicationId) {
        this.applicationContext = context.getApplicationContext();
        this.applicationId = applicationId;
    }

    /**
     * A session made under an earlier Application instance (an earlier test in the same JVM) is
     * not handed out; a real process would have ended with it.
     */
    public static Session getActiveSession() {
        if (activeSession != null && activeSession.applicationContext != ActivityThread.currentApplication()) {
            activeSession = null;
        }
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /**
     * Null until the session is opened, and again after close().
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest);
    }

    public void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    /**
     * Unlike the SDK, this close tells no StatusCallback of the change; only the state and the
     * token are reset.
     */
    public void close() {
        state = SessionState.CLOSED;
        accessToken = null;
    }

    /**
     * The stand-in never starts an activity for a result, so no result is ever pending for it.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Nothing here refuses a session that is already opening or open, while the SDK throws
     * UnsupportedOperationException for such an open; here a second open just sets OPENING again
     * and posts another delayed login.
     */
    private void open(final OpenRequest openRequest) {
        state = SessionState.OPENING;
        final String token = accessTokenOf(System.getProperty("stub.facebook.id", "100001"),
                System.getProperty("stub.facebook.name", "Star Tester"),
                System.getProperty("stub.facebook.email", "tester@example.com"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // close() while opening wins.
                if (state != SessionState.OPENING) return;
                accessToken = token;
                state = SessionState.OPENED;
                // The SDK also calls the callback when the state becomes OPENING; here it runs
                // only once, with OPENED.
                if (openRequest != null && openRequest.callback != null) {
                    openRequest.callback.call(Session.this, state, null);
                }
            }
        });
    }

    static String accessTokenOf(String id, String name, String email) {
        String json = "{\"id\":" + JSONObject.quote(id) + ",\"name\":" + JSONObject.quote(name)
                + ",\"email\":" + JSONObject.quote(email) + "}";
        return "stub." + Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public String toString() {
        return "Session{applicationId=" + applicationId + ", state=" + state + "}";
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(context, applicationId);
        }
    }

    /**
     * The local account grants whatever audience, permissions and login behaviour are asked for,
     * so only the callback is kept.
     */
    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
