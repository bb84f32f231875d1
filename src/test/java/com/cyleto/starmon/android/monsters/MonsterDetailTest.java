/*
 * Robolectric tests of the monster detail screen: powdering, feeding with an item, playing, the
 * lack-of-powder alert, the play cooldown, renaming, selling, retrying a failed visitor sync and
 * stopping the rolling action labels. openDetail and fragment come from MonstersTest and give the
 * open screen and its fragment, whose provider holds the user monster and the list of visitors
 * that acted on it. Server calls are made directly with callAsMe to set up items and actions, and
 * one test points a private static URL at an unused port by reflection, restoring it in a finally
 * block. Balances are checked against arithmetic on the shown amounts.
 */
package com.cyleto.starmon.android.monsters;

import static com.cyleto.starmon.android.monsters.MonstersTest.fragment;
import static com.cyleto.starmon.android.monsters.MonstersTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailEditDialog;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailProvider;
import com.cyleto.starmon.android.app.monsters.detail.MonsterItemFragment;
import com.cyleto.starmon.android.app.monsters.detail.MonsterItemlProvider;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.ActionUser;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.MonsterAction;
import com.cyleto.starmon.android.rest.RequestFactory;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** J08: powder, feed and play on the detail screen; 413 and the cooldown. */
public class MonsterDetailTest extends AppTest {

    @Test
    public void powderGrowsMonsterAndSpendsPowder() throws Exception {
        MonsterDetailActivity detail = openDetail("Powderer", "mon_001");
        MonsterDetailProvider provider = powderToLevelOne(detail);
        // Expected balance 5000 - 1000 - 10 = 3990; the final 10 matches the 10 g the toast
        // reports.
        assertEquals(5000 - 1000 - 10, StarMonApplication.getCurrentUser().getStarPowder());
        assertEquals(1, provider.getList().size());
        // The visitor list holds one entry, the user who just powdered.
        assertEquals("Powderer", provider.getList().get(0).getName());
        assertEquals("Done! You used 10 g of star powder.", ShadowToast.getTextOfLatestToast());
        // Experience is shown as current over needed, here 20 of 50 after one powdering.
        assertEquals("20/50", text(detail, R.id.monster_detail_tv_exp));
        assertTrue(detail.findViewById(R.id.monster_detail_feed).isEnabled());

        // A monster read back from JSON without visitors still takes a new one.
        UserMonster copy = UserMonster.getInstance(new UserMonster().toJson());
        copy.addActionUser(new ActionUser("7", "Visitor", null, null, null, MonsterAction.POWDERING));
        assertEquals("Visitor", copy.getActionUsers().get(0).getName());
    }

    @Test
    public void failedVisitorSyncIsTriedAgain() throws Exception {
        MonsterDetailActivity detail = openDetail("Resyncer", "mon_001");
        final MonsterDetailProvider provider = fragment(detail).getProvider();
        // A PLAYING action sent directly to the server gives the monster a visitor that the screen
        // does not yet show.
        callAsMe("/v1/monster/action", "\"userMonsterId\":" + provider.getUserMonster().getUserMonsterId()
                + ",\"monsterAction\":\"PLAYING\"");
        BaseSharedPreference.getInstance().putBoolean("need_action_user_synchronization", true).commit(); // as an action push does
        Field pets = RequestFactory.class.getDeclaredField("API_PET");
        // setStatic returns the old URL, kept for the finally block; the fetch fails and shows
        // server_burning.
        String url = (String) setStatic(pets, "http://127.0.0.1:1/v1/monster"); // no server there
        try {
            provider.onFetch();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return detail.getString(R.string.server_burning).equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            setStatic(pets, url);
        }
        // A second fetch against the real URL brings in the one visitor.
        provider.onFetch();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return provider.getList().size() == 1;
            }
        });
    }

    @Test
    public void actionLabelsStopRollingWhenTheScreenIsDestroyed() throws Exception {
        // A second detail screen built from the first one's intent, so this controller can drive
        // its lifecycle.
        ActivityController<MonsterDetailActivity> shown = Robolectric.buildActivity(MonsterDetailActivity.class,
                openDetail("Closer", "mon_001").getIntent()).setup();
        TextView powder = (TextView) shown.get().findViewById(R.id.monster_detail_powder);
        // Each round moves the looper clock one second until the powder label no longer reads
        // powdering, which shows the labels are rolling.
        waitUntil(() -> { // the labels roll every 2 s
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return !powder.getText().toString().equals(shown.get().getString(R.string.powdering));
        });
        // After destroy, another two seconds, one rolling period, must leave the label as it was.
        shown.pause().stop().destroy();
        String label = powder.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(label, powder.getText().toString());
    }

    @Test
    public void notEnoughPowderAndCooldown() throws Exception {
        MonsterDetailActivity detail = openDetail("Spender", "mon_002", "mon_001", "mon_001");
        final MonsterDetailProvider provider = fragment(detail).getProvider();
        // Powdering without enough powder shows an alert titled lack_of_star_powder_or_star_candy;
        // the button stays enabled and no action animation plays.
        detail.findViewById(R.id.monster_detail_powder).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals(detail.getString(R.string.lack_of_star_powder_or_star_candy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(detail.findViewById(R.id.monster_detail_powder).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.monster_detail_iv_action_animation).getVisibility());

        // The first play adds one visitor; two seconds let the action labels finish.
        detail.findViewById(R.id.monster_detail_play).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return provider.getList().size() == 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // A second play right away is refused with a cooldown toast naming the player and the
        // wait, and the button stays enabled.
        detail.findViewById(R.id.monster_detail_play).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Spender just played");
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Try again in 10 min."));
        assertTrue(detail.findViewById(R.id.monster_detail_play).isEnabled());
    }

    @Test
    public void editNameAndMessage() throws Exception {
        final MonsterDetailActivity detail = openDetail("Namer", "mon_001");
        // The edit menu item opens MonsterDetailEditDialog; idling shows it before its view is
        // read.
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idle();
        View edit = dialog(detail, MonsterDetailEditDialog.class).getView();
        ((EditText) edit.findViewById(R.id.monster_detail_edit_et_name)).setText("Bunny");
        ((EditText) edit.findViewById(R.id.monster_detail_edit_et_message)).setText("Hi all");
        edit.findViewById(R.id.monster_detail_edit_b_save).performClick();
        final long id = fragment(detail).getProvider().getUserMonster().getUserMonsterId();
        // The name is stored locally once saved, and the title and message views then show the new
        // values.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Bunny".equals(UserMonsterLog.UserMonsterLogDAO.getUserMonster(id).getMonsterName());
            }
        });
        assertEquals("Bunny", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Hi all", text(detail, R.id.monster_detail_tv_monster_message));
    }

    @Test
    public void useItemGrowsMonster() throws Exception {
        // Clears the static item cache so the item list is fetched again.
        MonsterItemlProvider.cachedItems = null; // as in a fresh process
        signIn("Feeder");
        // Buys one item 2 with star powder before the detail screen opens.
        callAsMe("/v1/shop/items/buy", "\"itemId\":\"2\",\"payingMethod\":\"STAR_POWDER\"");
        MonsterDetailActivity detail = openDetail(null, "mon_001");
        MonsterDetailProvider provider = powderToLevelOne(detail);

        detail.findViewById(R.id.monster_detail_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item list fragment is placed in common_container over the detail.
        final MonsterItemFragment items = (MonsterItemFragment) detail.getSupportFragmentManager().findFragmentById(R.id.common_container);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items.getProvider().getList().size() == 1;
            }
        });
        ListView list = items.getLayout().getListView();
        // Tapping the first item asks for confirmation; confirming uses it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for level 2 and for the powder button to be findable again, then checks
                // the stored monster too.
                return provider.getUserMonster().getLevel() == 2 && detail.findViewById(R.id.monster_detail_powder) != null;
            }
        });
        assertEquals(2, UserMonsterLog.UserMonsterLogDAO.getUserMonster(provider.getUserMonster().getUserMonsterId()).getLevel());
        assertEquals(1, provider.getList().size());
    }

    @Test
    public void sellFromDetail() throws Exception {
        signIn("Seller");
        // (?s) lets .* span line breaks, and the group keeps the digits after "userMonsterId": in
        // the buy response; for example ...\"userMonsterId\":57,... gives "57".
        String id = MonstersTest.buy("mon_001").replaceAll("(?s).*\"userMonsterId\":(\\d+).*", "$1");
        // Buys six of item 1 and applies each to that monster.
        callAsMe("/v1/shop/items/buy", "\"itemId\":\"1\",\"payingMethod\":\"STAR_POWDER\",\"amount\":6");
        for (int i = 0; i < 6; i++) callAsMe("/v1/item/apply", "\"itemId\":\"1\",\"userMonsterId\":" + id);
        MonsterDetailActivity detail = openDetail(null);
        // The collection panel with the sell button is visible for this monster.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.monster_detail_rl_collection).getVisibility());
        detail.findViewById(R.id.monster_detail_b_sell).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // Expected balance 5000 - 1000 - 3000 + 24 = 1024.
        assertEquals(5000 - 1000 - 3000 + 24, StarMonApplication.getCurrentUser().getStarPowder());
        // Selling removes the monster from local storage, leaving none.
        assertEquals(0, UserMonsterLog.UserMonsterLogDAO.getUserMonsters().size());
    }

    /** Powders the monster on screen up to level 1 and lets the action labels run out. */
    private static MonsterDetailProvider powderToLevelOne(MonsterDetailActivity detail) throws Exception {
        final MonsterDetailProvider provider = fragment(detail).getProvider();
        // One powdering takes the new monster to level 1, and two seconds let the action labels
        // run out before the caller acts again.
        detail.findViewById(R.id.monster_detail_powder).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return provider.getUserMonster().getLevel() == 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return provider;
    }

    /**
     * Returns the first fragment of the given type in the activity's support fragment manager,
     * failing the test if there is none.
     */
    static <T extends Fragment> T dialog(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }
}
