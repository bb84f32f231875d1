/*
 * Exercises the friends screens the way the home grid opens them, with more than one account.
 * account() signs a user in and leaves, so the next signIn makes a second, current user, and the
 * first user is then found in that user's lists or by code. Screens update from server replies, so
 * each check waits with waitUntil for the fragment, dialog or list state it expects. follow and
 * tapTile drive the monsters screen and the home grid.
 */
package com.cyleto.starmon.android.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.UserDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.friends.FriendsActivity;
import com.cyleto.starmon.android.app.friends.FriendsFragment;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.main.MainFragment;
import com.cyleto.starmon.android.app.main.MainItem;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.app.monsters.MonstersFragment;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.common.FriendType;

import net.garleza.android.lib.net.CommonRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The friends screens as the home screen opens them. */
public class FriendsTest extends AppTest {

    /**
     * J17: Facebook friends and recommendations in the grid, live search, a friend opens their
     * monsters; followed there, the friend is a favourite.
     */
    @Test
    public void friendsGridSearchesAndOpensMonsters() throws Exception {
        // The first account exists on the server before the second signs in and becomes current.
        final String ann = account("Ann Jseventeen");
        MainActivity home = signIn("Bo Jseventeen");
        FriendsActivity friends = openFriends(home);
        final FriendsFragment page = find(friends.getSupportFragmentManager(), FriendsFragment.class);
        // Waits until the first account is listed as a Facebook friend and some recommendation has
        // arrived.
        waitUntil(() -> has(page, ann, FriendType.Facebook) && has(page, null, FriendType.Recommend));

        ((EditText) friends.findViewById(R.id.friends_et_find)).setText("ann jsev");
        // Lower-case partial text still leaves only the matching friend in the adapter.
        for (Object shown : page.getLayout().getAdapter().getList()) assertEquals("Ann Jseventeen", ((Friend) shown).getName());
        GridView grid = page.getLayout().getGridView();
        // The grid can hold items other than Friend; the first Friend is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof Friend) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        Intent monsters = nextStartedActivity();
        assertEquals(MonstersActivity.class.getName(), monsters.getComponent().getClassName());
        // The monsters screen is asked for the friend's user id.
        assertEquals(ann, monsters.getStringExtra(StringKeySet.userId));

        follow(monsters);
        final FriendsFragment again = find(openFriends(home).getSupportFragmentManager(), FriendsFragment.class);
        // Following from the monsters screen makes the friend a favourite in a freshly opened
        // friends screen.
        waitUntil(() -> has(again, ann, FriendType.Favorite));
    }

    /** J17: the Graph query for the friends list goes out as a valid URL, its field list encoded. */
    @Test
    public void graphFriendsQueryIsEncoded() {
        String fields = "friends{id,name,email,picture.width(500).height(500)}"; // as NetworkCommand asks
        CommonRequest<JSONObject> request = CommonRequest.getJSONObjectRequest("http://127.0.0.1/graph/me", null);
        request.putParam("fields", fields);
        // No raw brace in the URL shows the parameter was percent-encoded.
        assertEquals(-1, request.getUrl().indexOf('{'));
        // Decoding the query gives back the exact field list.
        assertEquals(fields, Uri.parse(request.getUrl()).getQueryParameter("fields"));
    }

    /** J18: the "my friends" tab copies my code and finds a user by code in the profile dialog. */
    @Test
    public void myFriendsTabCopiesCodeAndFindsUser() throws Exception {
        account("Cy Jeighteen");
        // The first account's seq is read while that account is still current.
        long cy = StarMonApplication.getCurrentUser().getUserSeq();
        FriendsActivity friends = openFriends(signIn("Di Jeighteen"));
        // This tab holds the code copy and code search views.
        friends.findViewById(R.id.friends_tab_ranking).performClick();
        friends.findViewById(R.id.friends_registration_tv_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) friends.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the current user's seq as a decimal string.
        assertEquals(String.valueOf(StarMonApplication.getCurrentUser().getUserSeq()),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((EditText) friends.findViewById(R.id.friends_registration_et_input)).setText(String.valueOf(cy));
        friends.findViewById(R.id.friends_registration_b_confirm).performClick();
        final FragmentManager manager = friends.getSupportFragmentManager();
        // getView() stays null until the dialog's view is created, so the test waits for both the
        // dialog and its view.
        waitUntil(() -> find(manager, UserDialog.class) != null && find(manager, UserDialog.class).getView() != null);
        TextView name = (TextView) find(manager, UserDialog.class).getView().findViewById(R.id.user_tv_name);
        assertEquals("Cy Jeighteen", name.getText().toString());

        // A code that finds no one, entered twice: each try asks the server, none reopens Cy.
        find(manager, UserDialog.class).dismiss();
        ((EditText) friends.findViewById(R.id.friends_registration_et_input)).setText("999999999");
        // Each round waits for a new alert dialog, compared by identity with the one shown before
        // the click.
        for (int i = 0; i < 2; i++) {
            final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            friends.findViewById(R.id.friends_registration_b_confirm).performClick();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            // No profile dialog appears for the unknown code.
            assertEquals(null, find(manager, UserDialog.class));
        }
    }

    /** J18: the user leaves the friends screen before a code search is answered. */
    @Test
    public void leaveBeforeCodeSearchAnswers() throws Exception {
        account("Ev Jeighteen");
        long ev = StarMonApplication.getCurrentUser().getUserSeq();
        tapTile(signIn("Fe Jeighteen"), R.string.friends);
        // Built here rather than through openNext, so the test holds the controller that destroys
        // it.
        ActivityController<FriendsActivity> friends = Robolectric.buildActivity(FriendsActivity.class, nextStartedActivity()).setup();
        friends.get().findViewById(R.id.friends_tab_ranking).performClick();
        ((EditText) friends.get().findViewById(R.id.friends_registration_et_input)).setText(String.valueOf(ev));
        friends.get().findViewById(R.id.friends_registration_b_confirm).performClick();
        // Torn down while the code search is still pending.
        friends.pause().stop().destroy();
        // Passes once the latest dialog is a loading dialog that is no longer showing after the
        // screen went away.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens a user's monsters from the intent the app made and taps follow there; the user is then my friend. */
    public static void follow(Intent monsters) throws Exception {
        final MonstersFragment page = find(open(MonstersActivity.class, monsters).getSupportFragmentManager(), MonstersFragment.class);
        // Waits for the profile user to load before tapping follow.
        waitUntil(() -> page.getProvider().getUser() != null);
        // The follow button sits in the grid's sticky profile header, which the grid draws itself.
        page.getLayout().getGridHeaderView(0, null, page.getLayout().getGridView())
                .findViewById(R.id.profile_item_ib_follow).performClick();
        // The follow is done once the current user's friend list is no longer empty.
        waitUntil(() -> !StarMonApplication.getCurrentUser().getFriends().isEmpty());
    }

    /** Signs another account in (its home screen and the tutorial it opens are left behind); its user id. */
    public static String account(String name) throws Exception {
        signIn(name);
        // Drops the intents this sign-in started, so later reads of started activities see only
        // the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return StarMonApplication.getCurrentUser().getUserId();
    }

    /** Taps a tile of the home grid by its name. */
    public static void tapTile(MainActivity home, int name) {
        GridView tiles = find(home.getSupportFragmentManager(), MainFragment.class).getLayout().getGridView();
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            // There is no break, so every tile with that name is tapped.
            if (((MainItem) tiles.getAdapter().getItem(i)).getNameResource() == name) tiles.performItemClick(null, i, i);
        }
    }

    static FriendsActivity openFriends(MainActivity home) throws Exception {
        tapTile(home, R.string.friends);
        // The friends screen is the activity the tile started.
        return openNext(FriendsActivity.class);
    }

    /** Whether the page lists the user (any user for null) under the type. */
    static boolean has(FriendsFragment page, String userId, FriendType type) {
        for (Object o : page.getLayout().getAdapter().getList()) {
            Friend f = (Friend) o;
            // Types are compared by their int value, matching Friend.getTypeValue().
            if ((userId == null || f.getUserId().equals(userId)) && f.getTypeValue() == type.value()) return true;
        }
        return false;
    }
}
