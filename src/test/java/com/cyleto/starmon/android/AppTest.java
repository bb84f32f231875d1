/*
 * Tests extend this class to drive the app end to end: a @Before hook starts the shared game
 * server once, tests open activities with Robolectric and follow each started activity through
 * openNext, and waitUntil pumps the main looper while worker threads talk to the server over real
 * HTTP. Direct calls to that server go through connect, serverCall and callAsMe, the last needing
 * signIn first since it reads the current user.
 */
package com.cyleto.starmon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.friends.FriendsProvider;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.common.AuthType;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.GameServer;

/**
 * Base of the app tests: one game-server stand-in per test JVM on the port that pom.xml reserves
 * and hands to the app (starmon.api.host, starmon.graph.host), and helpers that follow the app
 * from screen to screen as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server lives across every test in the JVM; the class lock below keeps two
     * tests from starting it twice.
     */
    private static GameServer server;

    @Before
    public void startServer() {
        synchronized (AppTest.class) {
            if (server == null) {
                server = new GameServer(Integer.getInteger("stub.port"));
                server.start();
            }
        }
        // Each test is a fresh process, where this cache starts as a list; the last test's
        // onTerminate nulled it, and that test's late answers may still arrive in this one.
        if (FriendsProvider.recommends == null) FriendsProvider.recommends = new ArrayList<Friend>();
    }

    /** Runs the main looper (and so the answers of the worker threads) until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 seconds: each round runs everything queued on the main looper, checks
        // the condition, then sleeps 10 ms so worker threads can progress; an exception from the
        // condition ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent nextStartedActivity() throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-slot array, because the anonymous Callable cannot assign a local variable of this
        // method.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call moves on to
                // the following started activity and a later wait will not see this one again.
                next[0] = app.getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the activity the app started next, checking that it is the expected one. */
    protected static <T extends Activity> T openNext(Class<T> expected) throws Exception {
        Intent intent = nextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle runs the work
        // it posted to the main looper on the way.
        T opened = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** Hands the result of a finished activity back to the activity that started it for a result. */
    protected static void returnResult(Activity caller, Intent request, Activity finished) {
        // request must be the intent the caller started for a result, since Robolectric matches it
        // to find the request code passed to onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Facebook stand-in access token for an account of its own (the stand-ins' token form). */
    protected static String facebookToken(String id, String name) {
        // id and name are pasted in without escaping, so they must not contain quotes or
        // backslashes; the JSON carries id, name and an e-mail made from the id.
        String account = "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"email\":\"" + id + "@example.com\"}";
        // The token is the literal prefix stub. followed by that JSON, UTF-8 encoded as URL-safe
        // Base64 without trailing padding.
        return "stub." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(account.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Signs a new Facebook account in the way the app does at a later start: a stored token, the
     * launcher activity, then the home screen it opens.
     */
    protected static MainActivity signIn(String name) throws Exception {
        // The remainder lies between -999999999 and 999999999, so Math.abs cannot overflow; e.g.
        // bits -1234567890123 give -567890123 and so id 567890123.
        String id = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L));
        BaseSharedPreference.getInstance()
                .putString(StringKeySet.accessToken, facebookToken(id, name))
                .putInt("authType", AuthType.FACEBOOK.getValue()).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // openNext waits up to 15 seconds for the next started activity and fails unless it is
        // MainActivity.
        return openNext(MainActivity.class);
    }

    /** A call to the game-server stand-in: POST with a JSON body, or GET without one; it must answer 200. */
    protected static String serverCall(String path, String json) throws Exception {
        HttpURLConnection c = connect(path, json);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner body = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw.
            return body.useDelimiter("\\A").next();
        }
    }

    /** Sends a call to the game-server stand-in (POST with a JSON body, or GET without one), whatever it answers. */
    protected static HttpURLConnection connect(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("stub.port") + path)
                .openConnection();
        if (json != null) {
            // Enabling output makes HttpURLConnection send a POST; without a body the request
            // stays a GET and is only sent when the caller asks for the status or body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** The signed-in user's credentials as JSON fields, as the app's commands send them. */
    protected static String myCredentials() {
        User me = StarMonApplication.getCurrentUser();
        return "\"userId\":\"" + me.getUserId() + "\",\"accessToken\":\"" + me.getAccessToken()
                + "\",\"udid\":\"" + me.getUdid() + "\"";
    }

    /** A POST to the game-server stand-in as the signed-in user, with the given further fields. */
    protected static String callAsMe(String path, String fields) throws Exception {
        // fields always follows a comma, so it must hold at least one JSON member: "count":1
        // yields the credential members then "count":1 inside one object, while an empty string
        // leaves a trailing comma.
        return serverCall(path, "{" + myCredentials() + "," + fields + "}");
    }

    /** The first view of this type under the view, itself included. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A depth-first, pre-order walk in child order, so the first match met wins; a view that
        // is not a ViewGroup skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first fragment of this type the manager holds, its fragments' own managers included. */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // The support library's getFragments can return null and can hold null entries, so both
        // are treated as nothing to search.
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f == null ? null : find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets a static final field (RequestFactory reads its URLs once, into static finals) and
     * returns its former value.
     */
    protected static Object setStatic(Field field, Object value) throws Exception {
        field.setAccessible(true);
        Object old = field.get(null);
        Class<?> type = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = type.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        // Unsafe writes the reference straight into the class's static storage, past the final
        // modifier; putObject suits only reference-typed fields.
        Object base = type.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
        Object offset = type.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
        // A static final initialised with a compile-time constant is inlined into code that reads
        // it, so changing it here does not reach those readers.
        type.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, value);
        return old;
    }
}
