/*
 * Robolectric tests of the home screen and of the profile dialog shown for another user. The first
 * test delivers a notice push before any screen exists, signs in, then clicks each home tile,
 * action bar button and buy button, checking the class of each started activity in turn; because
 * each check takes the started intent off the queue, an empty queue at the end proves that
 * reopening home started nothing, not even the tutorial. The second test registers two accounts,
 * searches the first from the second one's friends screen by its user sequence number, and follows
 * the dialog to the monsters screen and to a chat. The helpers read view text, take the next
 * started class name, click a home tile by its string resource, and wait for a visible user
 * dialog.
 */
package com.cyleto.starmon.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.board.BoardActivity;
import com.cyleto.starmon.android.app.collection.CollectionActivity;
import com.cyleto.starmon.android.app.event.EventActivity;
import com.cyleto.starmon.android.app.friends.FriendsActivity;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.main.MainItem;
import com.cyleto.starmon.android.app.message.MessageActivity;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.app.settings.SettingsActivity;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.app.tutorial.TutorialActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.MessageBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J05 the home screen, J06 the profile dialog of another user. */
public class HomeTest extends AppTest {

    /**
     * String.valueOf turns the CharSequence from getText into a String so it compares with
     * assertEquals against plain strings.
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static String started() throws Exception {
        // Takes the next started intent off the queue and returns only its target class name.
        return nextStartedActivity().getComponent().getClassName();
    }

    /**
     * Finds the first AdapterView under main_container and matches tiles by the string resource
     * each MainItem reports, not by position, so reordering tiles does not break the test.
     */
    private static void clickTile(MainActivity home, int name) {
        AdapterView<?> grid = find(home.findViewById(R.id.main_container), AdapterView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MainItem) grid.getItemAtPosition(i)).getNameResource() == name) {
                // performItemClick is given a freshly built row view at position i with id i,
                // which is what a real tap passes to the item click listener.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // A missing tile fails the test here instead of clicking nothing and failing later on a
        // wrong activity.
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void homeShowsUserAndOpensEachScreen() throws Exception {
        // A notice pushed while the app is closed waits for home.
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // A broadcast with the GCM receive action, addressed to the app's package and category,
        // carrying a type 1000 notice with immediately false; idling delivers it while no screen
        // is open.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app).addCategory(app)
                .putExtra("msg", "{\"type\":1000,\"data\":{\"text\":\"Maintenance tonight\",\"immediately\":false}}"));
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity home = signIn("Home Owner");
        // The first sign-in on this install starts the tutorial before anything else.
        assertEquals(TutorialActivity.class.getName(), started());
        User user = StarMonApplication.getCurrentUser();
        View profile = home.findViewById(R.id.main_profile);
        assertEquals("Home Owner", text(profile, R.id.profile_item_tv_name));
        // The "" + prefix turns each counter into decimal text, matching what the profile views
        // show.
        assertEquals("" + user.getStarCandy(), text(profile, R.id.profile_item_tv_star_candy));
        assertEquals("" + user.getStarPowder(), text(profile, R.id.profile_item_tv_star_powder));
        assertEquals("" + user.getMonsterAmount(), text(profile, R.id.profile_item_tv_monsters));
        assertEquals("" + user.getSlotAmount(), text(profile, R.id.profile_item_tv_slots));
        // The notice received before sign-in is shown as a dialog once home exists.
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance tonight", shadowOf(notice).getMessage().toString());

        clickTile(home, R.string.my_monsters);
        Intent monsters = nextStartedActivity();
        assertEquals(MonstersActivity.class.getName(), monsters.getComponent().getClassName());
        // The monsters tile passes the signed-in user's own id as the userId extra.
        assertEquals(user.getUserId(), monsters.getStringExtra(StringKeySet.userId));
        clickTile(home, R.string.collection);
        assertEquals(CollectionActivity.class.getName(), started());
        clickTile(home, R.string.shop);
        assertEquals(ShopActivity.class.getName(), started());
        clickTile(home, R.string.message);
        assertEquals(MessageActivity.class.getName(), started());
        clickTile(home, R.string.friends);
        assertEquals(FriendsActivity.class.getName(), started());
        clickTile(home, R.string.community);
        assertEquals(BoardActivity.class.getName(), started());

        // The event and settings buttons live in the custom action bar view, not in the activity
        // layout, so they are looked up there.
        View actionBar = home.getSupportActionBar().getCustomView();
        actionBar.findViewById(R.id.actionbar_main_event).performClick();
        assertEquals(EventActivity.class.getName(), started());
        actionBar.findViewById(R.id.actionbar_main_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), started());
        home.findViewById(R.id.profile_item_ib_buy_candy).performClick();
        assertEquals(PlayStoreActivity.class.getName(), started());
        home.findViewById(R.id.profile_item_ib_buy_powder).performClick();
        // Both the candy and the powder buttons open the same store screen.
        assertEquals(PlayStoreActivity.class.getName(), started());

        // Home again: no tutorial the second time.
        Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void userDialogShowsUserAndOpensMonstersAndChat() throws Exception {
        signIn("Visited Friend");
        nextStartedActivity(); // the first-run tutorial
        // The friend must be read now, because the next signIn replaces the current user.
        User friend = StarMonApplication.getCurrentUser();
        MainActivity home = signIn("Visitor");

        // Friends, second tab: search the friend by code.
        clickTile(home, R.string.friends);
        FriendsActivity friends = openNext(FriendsActivity.class);
        friends.findViewById(R.id.friends_tab_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) friends.findViewById(R.id.friends_registration_et_input)).setText("" + friend.getUserSeq());
        friends.findViewById(R.id.friends_registration_b_confirm).performClick();
        View dialog = waitForUserDialog();
        assertEquals("Visited Friend", text(dialog, R.id.user_tv_name));
        // The message button is visible on another user's dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.user_b_message).getVisibility());
        dialog.findViewById(R.id.user_b_visit).performClick();
        Intent visit = nextStartedActivity();
        assertEquals(MonstersActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals(friend.getUserId(), visit.getStringExtra(StringKeySet.userId));

        // Searching again reopens the user dialog; the message button asks for confirmation in an
        // alert whose positive button, after idling, starts the chat with the friend.
        friends.findViewById(R.id.friends_registration_b_confirm).performClick();
        waitForUserDialog().findViewById(R.id.user_b_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = nextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.getUserId(), ((MessageBox) chat.getSerializableExtra("messageBox")).getUserId());
    }

    /**
     * Waits for a dialog that is showing and contains the visit button; the one-element array
     * carries the view out of the lambda, which can only capture effectively final locals.
     */
    private static View waitForUserDialog() throws Exception {
        final View[] found = new View[1];
        waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Requiring isShowing keeps a dialog from an earlier search that is no longer showing
            // from being returned.
            found[0] = latest == null || !latest.isShowing() ? null : latest.findViewById(R.id.user_b_visit);
            return found[0] != null;
        });
        // The root view lets callers search the whole dialog, not only the visit button.
        return found[0].getRootView();
    }
}
