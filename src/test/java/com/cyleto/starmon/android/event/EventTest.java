/*
 * Walks the event screen as a signed-in user reaches it. The home action bar opens EventActivity,
 * and picking a list row starts a share or propagate flow. That flow opens LoginActivity, whose
 * result is handed back to the event screen before the reward alerts appear. Alerts are found by
 * their message and polled for until shown.
 */
package com.cyleto.starmon.android.event;

import static com.cyleto.starmon.android.board.BoardTest.clickMonster;
import static com.cyleto.starmon.android.board.BoardTest.current;
import static com.cyleto.starmon.android.board.BoardTest.signInWithMonster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.event.EventActivity;
import com.cyleto.starmon.android.app.event.EventFragment;
import com.cyleto.starmon.android.app.event.propagate.EventPropagateFragment;
import com.cyleto.starmon.android.app.event.share.EventShareFragment;
import com.cyleto.starmon.android.app.login.FacebookActivity;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.app.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Job J26: events and their rewards. */
public class EventTest extends AppTest {

    /** J26: Event action -> events; share on KakaoTalk for a slot; back to the same five rows. */
    @Test
    public void shareForSlotReward() throws Exception {
        EventActivity events = openEvents(signInWithMonster("Sally Sharer"));
        pick(events, 0); // share on KakaoTalk
        // A monster is chosen from the share page's grid; the Kakao sign-in follows.
        clickMonster(((EventShareFragment) current(events)).getLayout().getGridView());
        loginKakao(events);
        alert("You got 1 more monster slots!");
        // The reward is already in the current user's slot count once the alert shows.
        assertEquals(4, StarMonApplication.getCurrentUser().getSlotAmount());

        events.onBackPressed();
        // idle() runs the back-stack pop so the list fragment is current again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((EventFragment) current(events)).getLayout().getListView().getCount());
    }

    /** J26: propagate on KakaoStory (upload, photo story) for star powder. */
    @Test
    public void propagateOnKakaoStoryForPowder() throws Exception {
        EventActivity events = openEvents(signIn("Kim Story"));
        // Read first, so the check is relative to whatever the new account starts with.
        long powder = StarMonApplication.getCurrentUser().getStarPowder();
        pick(events, 3);
        loginKakao(events);
        alert("You got 1000 g of star powder!");
        // Both alerts must appear: the reward one and the sharing success one.
        alert(events.getString(R.string.sharing_success));
        assertEquals(powder + 1000, StarMonApplication.getCurrentUser().getStarPowder());
    }

    /** A reward already taken (423): the Facebook photo is shared, no reward, and the dialog is released. */
    @Test
    public void rewardTakenBeforeIsNotGivenAgain() throws Exception {
        EventActivity events = openEvents(signIn("Fay Book"));
        // Fulfils the event on the server ahead of time, so the later claim finds the reward
        // taken.
        serverCall("/v1/event/fulfill", "{" + myCredentials() + ",\"eventCode\":\"event_propagate_facebook\"}");
        long powder = StarMonApplication.getCurrentUser().getStarPowder();
        pick(events, 4);
        Intent loginIntent = nextStartedActivity();
        LoginActivity login = open(LoginActivity.class, loginIntent);
        // The login screen starts the Facebook screen; results are handed back from the inside
        // out, Facebook to login, then login to events.
        Intent facebookIntent = nextStartedActivity();
        FacebookActivity facebook = open(FacebookActivity.class, facebookIntent);
        waitUntil(finished(facebook));
        returnResult(login, facebookIntent, facebook);
        waitUntil(finished(login));
        returnResult(events, loginIntent, login);
        AlertDialog success = alert(events.getString(R.string.sharing_success));
        EventPropagateFragment propagate = null;
        // Finds the propagate dialog fragment; if several were present, the last would be kept.
        for (Fragment f : events.getSupportFragmentManager().getFragments()) {
            if (f instanceof EventPropagateFragment) propagate = (EventPropagateFragment) f;
        }
        // Cancelable again after the refused reward, and the star powder is unchanged.
        assertTrue(propagate.isCancelable());
        assertEquals(powder, StarMonApplication.getCurrentUser().getStarPowder());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK on the success alert removes the propagate fragment once the looper runs.
        assertFalse(propagate.isAdded());
    }

    // ---- helpers ----

    static EventActivity openEvents(MainActivity main) throws Exception {
        // Clears the queued started activities so that earlier intents, such as those from
        // sign-in, are not taken for the event screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_main_event).performClick();
        EventActivity events = openNext(EventActivity.class);
        // The event list must show five rows on arrival.
        assertEquals(5, ((EventFragment) current(events)).getLayout().getListView().getCount());
        return events;
    }

    static void pick(EventActivity events, int row) {
        ListView list = ((EventFragment) current(events)).getLayout().getListView();
        // No child view is passed; the position and id are both the row index.
        list.performItemClick(null, row, row);
        // Runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in to Kakao on the login screen the event opened and hands its result back. */
    static void loginKakao(EventActivity events) throws Exception {
        Intent intent = nextStartedActivity();
        LoginActivity login = open(LoginActivity.class, intent);
        login.findViewById(R.id.kakao_login_button).performClick();
        waitUntil(finished(login));
        // The sign-in result goes back to the event screen under the intent it started.
        returnResult(events, intent, login);
    }

    static Callable<Boolean> finished(final android.app.Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Polled by waitUntil; true once the activity has called finish.
                return activity.isFinishing();
            }
        };
    }

    static AlertDialog alert(final String message) throws Exception {
        // A one-slot array, since the anonymous class cannot assign a local variable.
        final AlertDialog[] found = new AlertDialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // String.valueOf turns a null message into the text null, so a dialog without
                    // a message never matches a real one; if several match, the last one wins.
                    if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                        found[0] = (AlertDialog) d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
