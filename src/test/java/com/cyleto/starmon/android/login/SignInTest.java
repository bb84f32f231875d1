/*
 * Robolectric tests that drive sign-in from the splash screen and from the sign-in screen through
 * to home, and that check the error paths when the server fails or refuses. A Kakao account is
 * chosen through the system properties "stub.kakao.id" and "stub.kakao.nickname", which
 * kakaoAccount sets and forgetKakaoAccount clears after every test, so a test must set them before
 * it clicks a Kakao button. The small helpers wrap the inherited waitUntil, nextStartedActivity,
 * open and returnResult calls for finishing screens and alert dialogs. One test swaps a private
 * static request URL by reflection and restores it in a finally block so later tests see the real
 * value.
 */
package com.cyleto.starmon.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.login.CommonLoginActivity;
import com.cyleto.starmon.android.app.login.FacebookActivity;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.common.AuthType;
import com.cyleto.starmon.android.rest.RequestFactory;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** J01, J03, J04: start with a stored sign-in, Kakao sign-in, the login screen for a share. */
public class SignInTest extends AppTest {

    /**
     * Runs after every test, including failed ones, so a Kakao account set by one test never
     * carries over into the next one in the same JVM.
     */
    @After
    public void forgetKakaoAccount() {
        System.clearProperty("stub.kakao.id");
        System.clearProperty("stub.kakao.nickname");
    }

    /** A fresh account for the Kakao stand-in to sign in; returns its id. */
    private static String kakaoAccount(String nickname) {
        // nextInt(100000000) yields 0 to 99999999, so ids fall in 300000000 to 399999999; for
        // example a draw of 42 gives "300000042". A new id on each call means every test registers
        // a fresh account.
        String id = String.valueOf(300000000L + new Random().nextInt(100000000));
        System.setProperty("stub.kakao.id", id);
        System.setProperty("stub.kakao.nickname", nickname);
        return id;
    }

    /**
     * Blocks until the activity has called finish, so a result code read afterwards is the one the
     * screen set.
     */
    private static void waitFinishing(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Returns the most recent alert dialog once one exists; the cast assumes that dialog is an
     * android.app.AlertDialog.
     */
    private static AlertDialog waitDialog() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking only queues the dialog's work on the main looper; idling runs it so the
        // activity's reaction, such as finishing, is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedKakaoSignInWhoseSessionEndedSignsInAgainAndOpensHome() throws Exception {
        String id = kakaoAccount("Kakao Again");
        // A stored Kakao sign-in: authType 1, the Kakao user id, a cached user JSON with the id
        // written as a bare number, and the "stub.expired" token. commit runs before the splash is
        // built so it reads these values.
        BaseSharedPreference.getInstance().putString(StringKeySet.accessToken, "stub.expired")
                .putInt("authType", 1).putString("kakaoUserId", id)
                .putString("kakaoUser", "{\"id\":" + id + ",\"nickname\":\"Kakao Again\"}").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No Kakao session: the splash opens the Kakao login screen (1723) for a result.
        Intent request = nextStartedActivity();
        assertEquals(1723, request.getIntExtra(StringKeySet.request_code, 0));
        LoginActivity login = open(LoginActivity.class, request);
        login.findViewById(R.id.kakao_login_button).performClick();
        waitFinishing(login);
        // The login screen must finish with RESULT_OK; returnResult then delivers that result to
        // the splash under the request's code, which lets the splash continue to home.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        returnResult(splash, request, login);

        MainActivity home = openNext(MainActivity.class);
        assertEquals("Kakao Again", text(home, R.id.profile_item_tv_name));
        assertEquals(id, StarMonApplication.getCurrentUser().getUserId());
        // Once home is open the splash has finished, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void kakaoButtonOnSignInScreenOpensHomeAndNextStartSignsInAgain() throws Exception {
        String id = kakaoAccount("Kakao Friend");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no stored sign-in the splash leads to the sign-in screen; moving the main looper
        // clock 2.5 s ahead brings any delayed splash step due before openNext looks for the
        // started activity.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        CommonLoginActivity signIn = openNext(CommonLoginActivity.class);

        signIn.findViewById(R.id.common_login_b_kakao).performClick();

        MainActivity home = openNext(MainActivity.class);
        assertEquals("Kakao Friend", text(home, R.id.profile_item_tv_name));
        assertEquals(id, StarMonApplication.getCurrentUser().getUserId());
        // The sign-in screen closes itself after a successful Kakao sign-in.
        assertTrue(signIn.isFinishing());

        // The next start signs the stored Kakao account in again.
        nextStartedActivity(); // the first-run tutorial
        // The account signed in above stays stored, so this second splash goes straight to home
        // with the same nickname.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Kakao Friend", text(openNext(MainActivity.class), R.id.profile_item_tv_name));
    }

    @Test
    public void loginScreenForFacebookPublishReturnsOk() throws Exception {
        // Asking LoginActivity for REQUEST_FACEBOOK_PUBLISH makes it start FacebookActivity at
        // once with the publish permission, which the next assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(StringKeySet.request_code, LoginActivity.REQUEST_FACEBOOK_PUBLISH);
        LoginActivity login = open(LoginActivity.class, intent);

        Intent request = nextStartedActivity();
        assertEquals(FacebookActivity.PERMISSION_PUBLISH, request.getIntExtra(StringKeySet.permission, -1));
        FacebookActivity facebook = open(FacebookActivity.class, request);
        waitFinishing(facebook);
        // The Facebook screen's result is handed back to the login screen, which then finishes
        // with RESULT_OK itself.
        returnResult(login, request, facebook);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void facebookProfileWithoutPictureSignsInWithTheDefaultImage() {
        // A profile JSON with only id and name; the user is still typed FACEBOOK and gets a
        // non-empty image URL.
        User user = User.getUserForFacebook("{\"id\":\"7003\",\"name\":\"No Picture\"}");
        assertEquals(AuthType.FACEBOOK, user.getAuthType());
        assertTrue(user.getProfileImgUrl().length() > 0);
    }

    @Test
    public void unreachableServerShowsServerDownAndCloses() throws Exception {
        // The private static register URL is read by reflection and kept so the finally block can
        // restore it.
        Field field = RequestFactory.class.getDeclaredField("API_USER_REGISTER");
        field.setAccessible(true);
        String registerUrl = (String) field.get(null);
        int closedPort;
        // Binding port 0 picks a free port; closing the socket when the try block ends leaves
        // nothing listening there, so a request to that port fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setStatic(field, "http://127.0.0.1:" + closedPort + "/v1/user/register");
        try {
            // A stored Facebook sign-in at the start.
            BaseSharedPreference.getInstance().putString(StringKeySet.accessToken, facebookToken("7001", "Down"))
                    .putInt("authType", 0).commit();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog dialog = waitDialog();
            // The failed registration shows the server_burning message, and OK closes the splash.
            assertEquals(splash.getString(R.string.server_burning), shadowOf(dialog).getMessage().toString());
            clickOk(dialog);
            assertTrue(splash.isFinishing());

            // Kakao on the sign-in screen.
            kakaoAccount("Kakao Down");
            CommonLoginActivity signIn = open(CommonLoginActivity.class, new Intent());
            signIn.findViewById(R.id.common_login_b_kakao).performClick();
            // The splash's dialog stays the latest one until another is shown, so this waits for a
            // different dialog rather than re-reading the first.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != dialog;
                }
            });
            AlertDialog down = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(signIn.getString(R.string.server_burning), shadowOf(down).getMessage().toString());
            clickOk(down);
            assertTrue(signIn.isFinishing());
        } finally {
            setStatic(field, registerUrl);
        }
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        // The Graph account has no id, so the server refuses the registration (400 + message).
        BaseSharedPreference.getInstance().putString(StringKeySet.accessToken, facebookToken("", "Nobody"))
                .putInt("authType", 0).commit();
        // The Graph account built with an empty id makes the server answer with a refusal and a
        // message.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The server's message is shown as a toast, and the splash neither finishes nor starts
        // another screen.
        assertEquals("userId is required.", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
