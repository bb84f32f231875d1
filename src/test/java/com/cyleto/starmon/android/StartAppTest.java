/*
 * Drives a first launch of the app end to end under Robolectric. It resolves whichever activity
 * the manifest marks as launcher and lets that activity's delayed work run on the main looper. It
 * then presses the Facebook button on the sign-in screen and hands the Facebook activity's outcome
 * back to the sign-in screen. The home screen that follows must show a name equal both to the
 * configured account name and to the application's current user.
 */
package com.cyleto.starmon.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.login.CommonLoginActivity;
import com.cyleto.starmon.android.app.login.FacebookActivity;
import com.cyleto.starmon.android.app.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The app from its launcher icon, as README's start command runs it: the sign-in screen, Facebook
 * sign-in with the stand-in's account against the game-server stand-in, then the home screen.
 */
public class StartAppTest extends AppTest {

    @Test
    public void signInWithFacebookOpensHome() throws Exception {
        // Building a launcher intent, instead of naming a class, makes the test start from
        // whatever activity the manifest declares for the launcher; setPackage limits resolution
        // to this app.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // asSubclass throws ClassCastException if the resolved launcher entry is not an Activity;
        // setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup();
        // Advances the main looper 2500 ms of virtual time, so messages posted with delays up to
        // that long run and the next screen can be started.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);

        CommonLoginActivity signIn = openNext(CommonLoginActivity.class);
        System.out.println("[sign-in] Facebook and Kakao buttons shown");
        signIn.findViewById(R.id.common_login_b_facebook).performClick();
        // The request is kept because returnResult needs it to pair the Facebook outcome with the
        // sign-in screen's request.
        Intent request = nextStartedActivity();
        final FacebookActivity facebook = open(FacebookActivity.class, request);
        // Waiting until the Facebook activity is finishing ensures that returnResult below reads
        // whatever result it set only after it has ended.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return facebook.isFinishing();
            }
        });
        returnResult(signIn, request, facebook);

        MainActivity home = openNext(MainActivity.class);
        String name = text(home, R.id.profile_item_tv_name);
        System.out.println("[home] name: " + name + ", candy: " + text(home, R.id.profile_item_tv_star_candy)
                + ", powder: " + text(home, R.id.profile_item_tv_star_powder)
                + ", monsters: " + text(home, R.id.profile_item_tv_monsters)
                + ", slots: " + text(home, R.id.profile_item_tv_slots));
        // The expected name comes from the stub.facebook.name system property, defaulting to "Star
        // Tester", so a run set up with another account name still matches.
        assertEquals(System.getProperty("stub.facebook.name", "Star Tester"), name);
        assertEquals(StarMonApplication.getCurrentUser().getName(), name);
    }
}
