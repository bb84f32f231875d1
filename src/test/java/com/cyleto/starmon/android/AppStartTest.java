/*
 * Runs three Robolectric checks on a fresh app: the launcher activity hands over to the sign-in
 * screen, a monster written through the DAO reads back, and a user set on the application is
 * stored in preferences without its name in plain text yet comes back whole. Each test starts with
 * empty preferences and database, which the first two rely on.
 */
package com.cyleto.starmon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.login.CommonLoginActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.AuthType;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunOpensSignInScreen() throws Exception {
        // Looks up the launcher activity from the manifest rather than naming it, so the test
        // follows whichever activity the app declares as its entry point.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();

        // Moves the main looper's clock 2.5 seconds ahead, running any delayed hand-over the
        // launcher activity posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);

        // With nothing stored yet, CommonLoginActivity is expected next; if nothing was started
        // this returns null and the next line fails with a NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommonLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity login = Robolectric.buildActivity(CommonLoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.common_login_b_facebook).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.common_login_b_kakao).getVisibility());
    }

    @Test
    public void databaseFromRawSchemaKeepsMonsters() {
        UserMonster monster = new UserMonster("mon_001", 3, "Bunny", "hello");
        // 42 is the id the read below looks the monster up by.
        monster.setUserMonsterId(42);
        monster.setDifficultWeight(1);

        assertEquals(1, UserMonsterLog.UserMonsterLogDAO.executeInsertAllMonsters(Collections.singletonList(monster)));

        UserMonster read = UserMonsterLog.UserMonsterLogDAO.getUserMonster(42);
        assertEquals("mon_001", read.getMonsterId());
        assertEquals(3, read.getLevel());
        assertEquals("Bunny", read.getMonsterName());
        // A single listed monster also shows that the table started empty.
        assertEquals(1, UserMonsterLog.UserMonsterLogDAO.getUserMonsters().size());
    }

    @Test
    public void storedUserSurvivesThroughEncryptedPreference() {
        User user = new User();
        user.setUserId("100001");
        user.setName("Star Tester");
        user.setAccessToken("token");
        user.setAuthType(AuthType.FACEBOOK);
        StarMonApplication.setUser(user);

        String stored = BaseSharedPreference.getInstance().getString(StringKeySet.user, "");
        // The stored text must be non-empty yet not hold the name as plain text.
        assertTrue(stored.length() > 0 && !stored.contains("Star Tester"));
        // With the application's global persistent store cleared, getCurrentUser still has to
        // return all four fields set above.
        StarMonApplication.getBaseApplicationContext().getGlobalPersistent().clear();

        User read = StarMonApplication.getCurrentUser();
        assertEquals("100001", read.getUserId());
        assertEquals("Star Tester", read.getName());
        assertEquals("token", read.getAccessToken());
        assertEquals(AuthType.FACEBOOK, read.getAuthType());
    }
}
