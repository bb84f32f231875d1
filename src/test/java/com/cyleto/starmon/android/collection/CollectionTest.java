/*
 * Follows three ways into a player's collection. From the home tile it goes to an entry's detail,
 * then through the rank tab to another player's monsters. It also opens the collection screen with
 * no user given and leaves it with Up. Finally it sends a new-collection push whose notification
 * opens the collection and jumps straight to the pushed entry. The other player is created and
 * given a monster through server calls, so the app only learns of them from its own loads.
 */
package com.cyleto.starmon.android.collection;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.collection.CollectionActivity;
import com.cyleto.starmon.android.app.collection.detail.CollectionDetailActivity;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.MonsterCollection;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.shop.Screens;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J16: a user's collection, an entry's detail and rank tabs, and the new-collection push. */
public class CollectionTest extends Screens {

    @Test
    public void browsesACollectionToARankersMonsters() throws Exception {
        // The nanoTime suffix gives the other player a new id on every run, so rank rows from
        // earlier runs cannot match it.
        String owner = "owner" + System.nanoTime(); // another player, who owns a Moon Puppy
        serverCall("/v1/user/register", "{\"userId\":\"" + owner + "\",\"name\":\"Puppy Owner\",\"accessToken\":\"t\"}");
        serverCall("/v1/shop/monsters/buy", "{\"userId\":\"" + owner + "\",\"accessToken\":\"t\","
                + "\"monsterId\":\"mon_002\",\"payingMethod\":\"STAR_POWDER\"}");
        clickHome(signIn("Collection Viewer"), R.string.collection);
        CollectionActivity collection = openNext(CollectionActivity.class);
        final GridView entries = find(collection, GridView.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The collection shows two entries; position 1 is the Moon Puppy entry whose
                // detail is checked next.
                return entries.getAdapter() != null && entries.getAdapter().getCount() == 2;
            }
        });
        entries.performItemClick(null, 1, 1);

        CollectionDetailActivity detail = openNext(CollectionDetailActivity.class);
        assertEquals("Moon Puppy", detail.getTitle().toString());
        // An entry keeps every language through JSON; one without a name reads as none.
        MonsterCollection entry = (MonsterCollection) detail.getIntent().getSerializableExtra("monsterCollection");
        ObjectMapper mapper = new ObjectMapper();
        // The entry must serialize and parse through Jackson without change, compared by toString.
        assertEquals(entry.toString(), mapper.readValue(mapper.writeValueAsString(entry), MonsterCollection.class).toString());
        assertNull(new MonsterCollection(owner, "mon_002", 1).getMonsterName());
        // The viewer owns none of this entry, so its count reads 0/6.
        assertEquals("0/6", ((TextView) detail.findViewById(R.id.monster_collection_detail_tv_collect)).getText().toString());
        detail.findViewById(R.id.monster_collection_detail_tab_ranking).performClick();
        GridView ranking = find(detail.findViewById(R.id.monster_collection_detail_tab_viewpager), GridView.class);
        for (int i = 0; i < ranking.getAdapter().getCount(); i++) { // rank rows come after a header row
            Object row = ranking.getAdapter().getItem(i);
            // The rank row is matched by the other player's userId; tapping it opens that player's
            // monsters.
            if (row instanceof Friend && owner.equals(((Friend) row).getUserId())) {
                ranking.performItemClick(null, i, i);
            }
        }
        final MonstersActivity monsters = openNext(MonstersActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The title only becomes the owner's name once that player's data has loaded,
                // hence the wait.
                return "Puppy Owner".equals(String.valueOf(monsters.getSupportActionBar().getTitle()));
            }
        });
    }

    @Test
    public void withoutAUserShowsMyCollectionAndUpGoesHome() throws Exception {
        signIn("Collection Opener");
        // Started without a user extra, the screen must show the signed-in user's own collection
        // with its two entries.
        CollectionActivity collection = open(CollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class));
        final GridView entries = find(collection, GridView.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return entries.getAdapter() != null && entries.getAdapter().getCount() == 2;
            }
        });
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        shadowOf(collection).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionPushOpensItsEntry() throws Exception {
        signIn("Push Collector");
        Intent shop = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra(com.cyleto.starmon.android.common.StringKeySet.request_code, ShopActivity.REQUEST_MONSTER);
        buy(shopList(open(ShopActivity.class, shop), 2), 1, R.id.monster_shop_buy_item_b_buy, BUTTON_NEUTRAL);
        // The bought monster is the first one in the local store; its id goes into the push
        // payload.
        long bought = UserMonsterLog.UserMonsterLogDAO.getUserMonsters().get(0).getUserMonsterId();

        // Type 1002 with a userMonsterId, monsterId, collectedRank and text is sent to the current
        // user's registration id; after idling, the notification must carry that text.
        String push = "{\"type\":1002,\"data\":{\"userMonsterId\":" + bought
                + ",\"monsterId\":\"mon_002\",\"collectedRank\":1,\"text\":\"A new collection!\"}}";
        new Sender("key").send(new Message.Builder().addData("msg", push).build(),
                StarMonApplication.getCurrentUser().getRegistrationId(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("A new collection!", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CollectionActivity.class.getName(), tap.getComponent().getClassName());
        // The notification's tap intent opens CollectionActivity for the user named in its user
        // extra.
        assertEquals("Push Collector", ((User) tap.getSerializableExtra("user")).getName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the tutorial home started
        CollectionActivity collection = open(CollectionActivity.class, tap);

        CollectionDetailActivity detail = openNext(CollectionDetailActivity.class);
        assertEquals("Moon Puppy", detail.getTitle().toString());
        // Opened from the push, the collection screen goes straight to the entry's detail and
        // finishes itself.
        assertTrue(collection.isFinishing());
    }

}
