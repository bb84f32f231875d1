/*
 * Exercises the monster list screen, both for the signed-in user and for another user, and
 * provides static helpers shared with other tests. signIn creates users, buy purchases monsters
 * through callAsMe, and restart replays the launcher so MainActivity reloads that data before the
 * list opens from its first home tile. Every helper that expects a new activity first drains the
 * queue of started intents, so openNext picks up the activity it caused and not a leftover. Grid
 * rows are tapped through the adapter, and the profile header through real touch events at
 * computed coordinates.
 */
package com.cyleto.starmon.android.monsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.event.EventActivity;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.app.monsters.MonstersFragment;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailFragment;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.MessageBox;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.SlotType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** J07: the monster list, mine (slots, shop, events) and another user's (follow, chat). */
public class MonstersTest extends AppTest {

    @Test
    public void myListShowsMonsterEmptyAndLockSlots() throws Exception {
        signIn("Lister");
        buy("mon_001");
        MonstersActivity list = openMyMonsters(restart());
        List<UserMonster> rows = fragment(list).getProvider().getList();
        // One bought monster plus three more rows; row 1 must be an empty slot and row 3 a locked
        // one.
        assertEquals(3 + 1, rows.size());
        assertEquals("mon_001", rows.get(0).getMonsterId());
        assertEquals(SlotType.EMPTY.value(), rows.get(1).getSlotType());
        assertEquals(SlotType.LOCK.value(), rows.get(3).getSlotType());

        // Tapping an empty slot starts the shop with request_code 1 in its extras.
        click(grid(list), rows.get(1));
        Intent shop = nextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra(StringKeySet.request_code, 0));

        // Tapping a locked slot asks first, and confirming with the positive button leads to
        // EventActivity.
        click(grid(list), rows.get(3));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(EventActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The candy button sits in the sticky profile header, which is not an adapter item, so it
        // needs a real tap.
        tapHeader(grid(list), R.id.profile_item_ib_buy_candy);
        assertEquals(PlayStoreActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherUsersListFollowsAndOpensChat() throws Exception {
        signIn("Owner");
        buy("mon_002");
        // The owner's id is kept for later checks, and the starts the owner's session left behind
        // are dropped before the switch to another user.
        String ownerId = StarMonApplication.getCurrentUser().getUserId();
        drainStarted();
        signIn("Visitor");
        // A friend's entry opens the list with the userId alone (FriendsFragment.onItemClick).
        final MonstersActivity list = open(MonstersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MonstersActivity.class).putExtra(StringKeySet.userId, ownerId));
        // The provider loads the owner asynchronously, so the title and list are checked only once
        // it holds a user.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(list).getProvider().getUser() != null;
            }
        });
        assertEquals("Owner", list.getSupportActionBar().getTitle().toString());
        assertEquals("mon_002", fragment(list).getProvider().getList().get(0).getMonsterId());
        assertEquals(1, fragment(list).getProvider().getList().size());

        tapHeader(grid(list), R.id.profile_item_ib_follow);
        // The follow counts as done once the owner's name is in the current user's friend list;
        // the server response from callAsMe must then also contain ownerId.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StarMonApplication.getCurrentUser().getvFriends().contains("Owner");
            }
        });
        assertEquals(list.getString(R.string.add_friend), ShadowToast.getTextOfLatestToast());
        assertTrue(callAsMe("/v1/user/update", "\"message\":null").contains(ownerId));

        // The message menu item asks for confirmation, and the chat it opens must carry a
        // MessageBox for the owner.
        shadowOf(list).clickMenuItem(R.id.action_message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chat = nextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ownerId, ((MessageBox) chat.getSerializableExtra("messageBox")).getUserId());
    }

    // ---- helpers --------------------------------------------------------------------------

    static MonstersFragment fragment(MonstersActivity a) {
        // The list fragment is the one hosted in R.id.common_container, and the cast expects a
        // MonstersFragment there.
        return (MonstersFragment) a.getSupportFragmentManager().findFragmentById(R.id.common_container);
    }

    static GridView grid(MonstersActivity a) {
        return fragment(a).getLayout().getGridView();
    }

    /** Taps the cell showing the given row, as the user would. */
    static void click(AdapterView<?> view, Object row) {
        // Matches by identity, not equals, so row must be the very object the provider gave the
        // adapter. getView builds a fresh cell with no convertView, and the position doubles as
        // the item id. An AssertionError is thrown when no position holds the row.
        for (int p = 0; p < view.getAdapter().getCount(); p++) {
            if (view.getAdapter().getItem(p) == row) {
                view.performItemClick(view.getAdapter().getView(p, null, view), p, p);
                return;
            }
        }
        throw new AssertionError("no cell for " + row);
    }

    /** A finger tap where the grid draws the given button of its profile header. */
    static void tapHeader(GridView grid, int id) {
        // Robolectric does not draw the window; the grid lays its header out while drawing.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        // Uses the first child that has a header. The tap point starts at the button's centre
        // offset from the grid's left padding and that child's top, then adds the left and top of
        // every view from the button up to the header. For example, padding 10, child top 200, and
        // a 40x40 button at left 30, top 5 give (10+20+30, 200+20+5) = (60, 225).
        for (int i = 0; i < grid.getChildCount(); i++) {
            View header = ((StickyGridHeadersGridView) grid).getHeaderAt(i);
            if (header != null) {
                View button = header.findViewById(id);
                float x = grid.getPaddingLeft() + button.getWidth() / 2f;
                float y = grid.getChildAt(i).getTop() + button.getHeight() / 2f;
                for (View v = button; v != header; v = (View) v.getParent()) {
                    x += v.getLeft();
                    y += v.getTop();
                }
                // DOWN and UP share one down time, with UP 50 ms later. Idling the main looper
                // runs the work the click posts before the helper returns.
                long now = SystemClock.uptimeMillis();
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no header drawn");
    }

    /**
     * Pops started intents until the shadow returns null, so the next openNext or
     * nextStartedActivity sees only what follows.
     */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The home tile "my monsters". */
    static MonstersActivity openMyMonsters(MainActivity home) throws Exception {
        // The tile grid is the first child of R.id.main_container. The queue is drained before the
        // tap so that openNext finds MonstersActivity.
        GridView tiles = (GridView) ((android.view.ViewGroup) home.findViewById(R.id.main_container)).getChildAt(0);
        drainStarted();
        tiles.performItemClick(null, 0, 0); // the first tile, R.string.my_monsters
        return openNext(MonstersActivity.class);
    }

    /** Signs a new user in who buys the given monsters, then opens the first from the list. */
    static MonsterDetailActivity openDetail(String name, String... monsterIds) throws Exception {
        // A null name keeps the current user. Purchases come before restart so that the reloaded
        // list includes them.
        if (name != null) signIn(name);
        for (String id : monsterIds) buy(id);
        MonstersActivity list = openMyMonsters(restart());
        // Opens the first row, which the purchases above place first.
        click(grid(list), fragment(list).getProvider().getList().get(0));
        return openNext(MonsterDetailActivity.class);
    }

    static MonsterDetailFragment fragment(MonsterDetailActivity a) {
        return (MonsterDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.common_container);
    }

    /** A later start of the app: the launcher again, which reloads the signed-in user's monsters. */
    static MainActivity restart() throws Exception {
        drainStarted();
        // setup runs the splash screen through its lifecycle, and the MainActivity it starts is
        // then opened by openNext.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return openNext(MainActivity.class);
    }

    /** Buys a shop monster for the signed-in user through the game server's REST API. */
    static String buy(String monsterId) throws Exception {
        // Pays with STAR_POWDER and returns the server's response. The id is placed into the JSON
        // text unescaped, so it must not contain quotes.
        return callAsMe("/v1/shop/monsters/buy", "\"monsterId\":\"" + monsterId + "\",\"payingMethod\":\"STAR_POWDER\"");
    }

}
