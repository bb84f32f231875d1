/*
 * Drives the share flow of a monster detail screen from end to end. Each test opens the detail of
 * a freshly bought monster and picks an entry from the share menu. It then completes the sign-in
 * screen the app launches for that entry and checks the reward. Success shows in the
 * 'facebookShare', 'kakaostoryShare' and 'kakaotalkShare' preference flags and in the user's slot
 * amount reaching 4. The static helpers run in the order chooseShare, kakaoLogin, returnLogin,
 * because each hands its activity to the next and returnLogin feeds the login result back into the
 * detail activity.
 */
package com.cyleto.starmon.android.monsters;

import static com.cyleto.starmon.android.monsters.MonsterDetailTest.dialog;
import static com.cyleto.starmon.android.monsters.MonstersTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.login.FacebookActivity;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.app.login.kakao.KakaoLoginFragment;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.app.share.MonsterGifShareFragment;
import com.cyleto.starmon.android.common.MonsterManager;
import com.facebook.Session;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** J12: sharing a monster from its detail screen, and the one-time share reward. */
public class MonsterShareTest extends AppTest {

    @Test
    public void facebookShareSendsGifAndTakesReward() throws Exception {
        MonsterDetailActivity detail = openDetail("Sharer", "mon_001");
        // chooseShare has already taken the LoginActivity start off the queue, so the next started
        // intent is the one LoginActivity issues itself, which is opened here as FacebookActivity.
        LoginActivity login = chooseShare(detail, 0);
        Intent request = nextStartedActivity();
        final FacebookActivity facebook = open(FacebookActivity.class, request);
        // FacebookActivity finishes on its own once sign-in is done. Only then does returnResult
        // hand its result to login under the original request, and returnLogin repeats that one
        // level up into the detail screen.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return facebook.isFinishing();
            }
        });
        returnResult(login, request, facebook);
        returnLogin(detail, login);

        // With the session gone the post fails: no reward, and the button is back for another try.
        final View share = dialog(detail, MonsterGifShareFragment.class).getView().findViewById(R.id.monster_gif_share_b_share);
        // The session is kept so it can be put back after the forced failure, letting the second
        // click below run signed in.
        Session session = Session.getActiveSession();
        Session.setActiveSession(null);
        share.performClick();
        // The button turning enabled again is the sign that the failed attempt is over, and only
        // then are the alert and the unset flag worth checking.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return share.isEnabled();
            }
        });
        assertEquals(detail.getString(R.string.failure_share),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(BaseSharedPreference.getInstance().getBoolean("facebookShare", false));
        Session.setActiveSession(session);

        share.performClick();
        // Polled because the post and the reward finish asynchronously; the reward shows as the
        // slot amount reaching 4.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StarMonApplication.getCurrentUser().getSlotAmount() == 4;
            }
        });
        assertTrue(BaseSharedPreference.getInstance().getBoolean("facebookShare", false));
        // The folder MonsterManager fixed when it loaded (the external storage of this process).
        Field root = MonsterManager.class.getDeclaredField("ABSOLUTE_PATH");
        root.setAccessible(true);
        File gif = null;
        // Keeps the most recently modified file. Because of >=, a later file in listing order wins
        // a tie, so the newest file is found reliably only when timestamps differ.
        for (File f : new File(root.get(null) + "/StarMon").listFiles()) {
            if (gif == null || f.lastModified() >= gif.lastModified()) gif = f;
        }
        // Reads only the first six bytes, where a GIF89a file holds that ASCII signature, to check
        // that the saved share image is such a GIF.
        byte[] head = new byte[6];
        new FileInputStream(gif).read(head);
        assertEquals("GIF89a", new String(head, "US-ASCII"));
    }

    @Test
    public void kakaoStoryShareWithRewardTakenShowsSuccess() throws Exception {
        MonsterDetailActivity detail = openDetail("Storyteller", "mon_001");
        // Marks the story-share event as fulfilled on the server first, so the reward is already
        // taken; the test still expects the success dialog and the local flag.
        callAsMe("/v1/event/fulfill", "\"eventCode\":\"event_share_kakaostory\"");
        // Menu entry 2 is the story share, which goes through the Kakao login that kakaoLogin
        // drives.
        returnLogin(detail, kakaoLogin(chooseShare(detail, 2)));
        dialog(detail, MonsterGifShareFragment.class).getView().findViewById(R.id.monster_gif_share_b_share).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return BaseSharedPreference.getInstance().getBoolean("kakaostoryShare", false);
            }
        });
        assertEquals(detail.getString(R.string.sharing_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void kakaoTalkLinkTakesReward() throws Exception {
        MonsterDetailActivity detail = openDetail("Talker", "mon_001");
        // Entry 1 sends the talk link right after sign-in, with no share-dialog click, so the test
        // waits for the reward directly.
        returnLogin(detail, kakaoLogin(chooseShare(detail, 1)));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StarMonApplication.getCurrentUser().getSlotAmount() == 4;
            }
        });
        assertTrue(BaseSharedPreference.getInstance().getBoolean("kakaotalkShare", false));
    }

    /**
     * Clicks the login button of the KakaoLoginFragment in the common container. It returns the
     * same activity so the call can be chained into returnLogin.
     */
    static LoginActivity kakaoLogin(LoginActivity login) {
        ((KakaoLoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.common_container))
                .getLayout().getLoginButton().performClick();
        return login;
    }

    /** Opens the share menu, picks an entry and returns the sign-in screen the app opens for it. */
    static LoginActivity chooseShare(MonsterDetailActivity detail, int which) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.action_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return openNext(LoginActivity.class);
    }

    /**
     * Waits for the sign-in screen to finish itself, then delivers its result to detail as the
     * answer to the intent that started it, which resumes the share flow.
     */
    static void returnLogin(MonsterDetailActivity detail, final Activity login) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        returnResult(detail, login.getIntent(), login);
    }
}
