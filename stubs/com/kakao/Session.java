// Stand-in for the Kakao Android SDK class com.kakao.Session (not served here; Kakao sign-in
// cannot run on this machine). A session opens as a local account taken from the system
// properties "stub.kakao.id" (default "200001", a number) and "stub.kakao.nickname" (default
// "Kakao Tester") when the LoginButton stand-in is clicked; the opening is delivered on the main
// looper to the registered SessionCallback. The access token carries the account:
// "stub." + Base64 (URL-safe, no padding) of the UTF-8 JSON {"id":"..","nickname":".."}. Like the
// SDK, the token is cached in the app's preferences, so a later process opens the session again
// from the cache (initializeSession then returns true and the callback fires later).
package com.kakao;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.kakao.authorization.authcode.AuthType;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class Session {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CACHE_NAME = "com.kakao.session.stub";
    private static final String CACHE_KEY_TOKEN = "access_token";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private static Session currentSession;

    private final Context applicationContext;
    private SessionCallback callback;
    private boolean opening;
    private String accessToken;

    private Session(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Registers the callback. Returns true when the session is being opened (from the cached
     * token) and the callback will be called later; false when it is already open or closed.
     */
    public static synchronized boolean initializeSession(Context context, SessionCallback callback) {
        Session session = sessionOf(context.getApplicationContext());
        session.callback = callback;
        if (session.opening) return true;
        if (session.accessToken != null) return false;
        String cachedToken = session.cache().getString(CACHE_KEY_TOKEN, null);
        if (cachedToken == null) return false;
        session.openWith(cachedToken);
        return true;
    }

    public static synchronized Session getCurrentSession() {
        return sessionOf(ActivityThread.currentApplication());
    }

    /**
     * A session of an earlier Application instance (an earlier test in the same JVM) is dropped;
     * a real process would have ended with it.
     */
    private static Session sessionOf(Context applicationContext) {
        if (currentSession == null || currentSession.applicationContext != applicationContext) {
            currentSession = new Session(applicationContext);
        }
        return currentSession;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    /**
     * Null until the session is open.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Signs in the configured account (the login screen of the SDK). A non-null callback replaces
     * the registered one.
     */
    public synchronized void open(AuthType authType, SessionCallback sessionCallback) {
        // The authType is ignored and opening never fails, so onSessionClosed is never called,
        // unlike the SDK, which uses authType to choose how the user logs in and reports a failed
        // or cancelled login through onSessionClosed.
        if (sessionCallback != null) callback = sessionCallback;
        String json = "{\"id\":" + JSONObject.quote(String.valueOf(Long.parseLong(System.getProperty("stub.kakao.id", "200001"))))
                + ",\"nickname\":" + JSONObject.quote(System.getProperty("stub.kakao.nickname", "Kakao Tester")) + "}";
        openWith("stub." + Base64.encodeToString(json.getBytes(UTF_8), BASE64_FLAGS));
    }

    private void openWith(final String token) {
        opening = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (Session.this) {
                    opening = false;
                    accessToken = token;
                }
                cache().edit().putString(CACHE_KEY_TOKEN, token).commit();
                if (callback != null) callback.onSessionOpened();
            }
        });
    }

    /**
     * The profile of the signed-in account, read back from the token; null when not open.
     */
    UserProfile userProfile() {
        if (accessToken == null || !accessToken.startsWith("stub.")) return null;
        try {
            JSONObject account = new JSONObject(new String(Base64.decode(accessToken.substring(5), BASE64_FLAGS), UTF_8));
            // The profile image path is always null here, unlike the SDK, whose profile carries
            // the picture set on the Kakao account.
            return new UserProfile(Long.parseLong(account.getString("id")), account.getString("nickname"), null);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private SharedPreferences cache() {
        return applicationContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }
}
