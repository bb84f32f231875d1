/*
 * Robolectric tests of the message box list and the chat screen, opened from the home tile, from
 * the friends tab and from a push notification. Messages arrive through push, which sends a GCM
 * message from another install to this install's stored registration id, so the app handles them
 * as it would a real push. A chat's shown messages are read straight from its fragment provider's
 * list and compared as one "|"-joined string built by texts. Stopping of the chat's poll is
 * checked by waiting a second with settle and asserting the old list did not grow. Account, follow
 * and tile helpers come from FriendsTest.
 */
package com.cyleto.starmon.android.message;

import static com.cyleto.starmon.android.friends.FriendsTest.account;
import static com.cyleto.starmon.android.friends.FriendsTest.follow;
import static com.cyleto.starmon.android.friends.FriendsTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.message.MessageActivity;
import com.cyleto.starmon.android.app.message.MessageBoxFragment;
import com.cyleto.starmon.android.app.message.MessageFriendFragment;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.app.message.detail.MessageDetailFragment;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.MessageBoxLog;
import com.cyleto.starmon.android.db.MessageDetailLog;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.Message;
import com.cyleto.starmon.android.model.MessageBox;
import com.google.android.gcm.server.Sender;

import net.garleza.android.lib.util.BaseSharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The message box and the chat, as the home screen, the friends tab and a push open them. */
public class MessageTest extends AppTest {

    /** J19: the home tile's box list: empty at first, then the chats newest first; a row opens its chat. */
    @Test
    public void boxListShowsChatsNewestFirst() throws Exception {
        MainActivity home = signIn("Ed Jnineteen");
        tapTile(home, R.string.message);
        openNext(MessageActivity.class);
        // With no stored chats the box list only shows the no_message toast.
        waitUntil(() -> home.getString(R.string.no_message).equals(ShadowToast.getTextOfLatestToast()));

        // Gil's message is a minute older than Hana's, so newest first puts Hana in row 0 and Gil
        // in row 1.
        push("1901", "Gil", "first", System.currentTimeMillis() - 60000);
        push("1902", "Hana", "second", System.currentTimeMillis());
        tapTile(home, R.string.message);
        final MessageBoxFragment list = find(openNext(MessageActivity.class).getSupportFragmentManager(), MessageBoxFragment.class);
        waitUntil(() -> list.getProvider().getList().size() == 2);
        ListView rows = list.getLayout().getListView();
        assertEquals("Hana", ((MessageBox) rows.getAdapter().getItem(0)).getName());
        assertEquals("Gil", ((MessageBox) rows.getAdapter().getItem(1)).getName());
        // A click on row 1 with no view opens the older chat, which is Gil's, sender 1901.
        rows.performItemClick(null, 1, 1);
        Intent chat = nextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1901", ((MessageBox) chat.getSerializableExtra("messageBox")).getUserId());
    }

    /** J20: the friends | boxes tab (request_code 3307): picking a friend and confirming starts the chat. */
    @Test
    public void friendTabStartsChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // account creates another user and returns its id; following that user from the monsters
        // screen makes the new user appear in the friends tab.
        String fay = account("Fay Jtwenty");
        signIn("Gus Jtwenty");
        follow(new Intent(app, MonstersActivity.class).putExtra(StringKeySet.userId, fay));
        // Activities started while following are dropped so the next started intent read below is
        // the chat.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MessageActivity tab = open(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra(StringKeySet.request_code, MessageActivity.REQUEST_TAB));
        ListView friends = find(tab.getSupportFragmentManager(), MessageFriendFragment.class).getLayout().getListView();
        assertEquals("Fay Jtwenty", ((Friend) friends.getAdapter().getItem(0)).getName());
        friends.performItemClick(null, 0, 0);
        // Picking a friend shows a confirmation; its positive button starts the chat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chat = nextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(fay, ((MessageBox) chat.getSerializableExtra("messageBox")).getUserId());
    }

    /**
     * J21: a chat opened from the box list shows its history; a sent message is stored and shown;
     * a push from this sender appears; once the chat is closed the poll adds nothing more.
     */
    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        MainActivity home = signIn("Ida Jtwentyone");
        push("2101", "Jo", "hello Ida", System.currentTimeMillis());
        tapTile(home, R.string.message);
        final MessageBoxFragment boxes = find(openNext(MessageActivity.class).getSupportFragmentManager(), MessageBoxFragment.class);
        // Only the one chat from sender 2101 exists, so the list settles at a single box.
        waitUntil(() -> boxes.getProvider().getList().size() == 1);
        boxes.getLayout().getListView().performItemClick(null, 0, 0);
        MessageDetailActivity chat = openNext(MessageDetailActivity.class);
        final List<Message> shown = find(chat.getSupportFragmentManager(), MessageDetailFragment.class).getProvider().getList();
        waitUntil(() -> texts(shown).equals("hello Ida"));

        ((EditText) chat.findViewById(R.id.message_detail_et_message)).setText("hi Jo");
        chat.findViewById(R.id.message_detail_b_send).performClick();
        // A sent message is added after the history, in order.
        waitUntil(() -> texts(shown).equals("hello Ida|hi Jo"));
        push("2101", "Jo", "how are you", System.currentTimeMillis());
        // A later push from the same sender 2101 reaches the open chat's list.
        waitUntil(() -> texts(shown).equals("hello Ida|hi Jo|how are you"));

        // After finish the poll no longer runs, so the "still there?" push never reaches this
        // list.
        chat.finish();
        push("2101", "Jo", "still there?", System.currentTimeMillis());
        settle();
        assertEquals("hello Ida|hi Jo|how are you", texts(shown));

        // Earlier history is paged back in tens from a message: the ten just before it.
        for (int i = 1; i <= 11; i++) {
            MessageDetailLog log = new MessageDetailLog();
            log.setMessage(shown.get(0));
            log.create();
        }
        List<Message> stored = MessageDetailLog.MessageDetailLogDAO.getMessages("2101");
        Message last = stored.get(stored.size() - 1);
        // A page of earlier history is asked for from the last stored message's id.
        List<Message> page = MessageDetailLog.MessageDetailLogDAO.getMessagesBeforeId("2101", last.getId());
        assertEquals(10, page.size());
        // The page is full at ten and its last entry is the message just before the one asked
        // from, so a page holds the ten ids immediately before that message, oldest first.
        assertEquals(stored.get(stored.size() - 2).getId(), page.get(9).getId());
    }

    /** J21: a chat the system destroys without finishing it (a rotation) stops its poll as well. */
    @Test
    public void destroyedChatStopsPolling() throws Exception {
        signIn("Nia Jtwentyone");
        push("2104", "Ola", "hi Nia", System.currentTimeMillis());
        // The chat is opened with the box saved for sender 2104, as the box list would pass it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("messageBox", MessageBoxLog.MessageBoxLogDAO.getMessageBox("2104"));
        ActivityController<MessageDetailActivity> chat = Robolectric.buildActivity(MessageDetailActivity.class, open).setup();
        final List<Message> shown = find(chat.get().getSupportFragmentManager(), MessageDetailFragment.class).getProvider().getList();
        waitUntil(() -> texts(shown).equals("hi Nia"));

        // recreate destroys this instance without finishing it; shown still belongs to the old
        // fragment, so it staying unchanged after the push shows the old poll stopped.
        chat.recreate();
        push("2104", "Ola", "still there?", System.currentTimeMillis());
        settle();
        assertEquals("hi Nia", texts(shown));
    }

    /**
     * An empty message is refused; a push from another sender stays out of this chat; leaving a
     * chat opened from a push notification saves the box's last message, which the box list then
     * shows.
     */
    @Test
    public void chatRefusesEmptyKeepsOthersOutAndSavesBox() throws Exception {
        MainActivity home = signIn("Kai Jtwentyone");
        push("2102", "Lu", "ping", System.currentTimeMillis() - 1000);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted for the push carries a pending intent; its saved intent opens
        // the chat as a tap on the notification would.
        Intent fromNotification = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MessageDetailActivity chat = open(MessageDetailActivity.class, fromNotification);
        final List<Message> shown = find(chat.getSupportFragmentManager(), MessageDetailFragment.class).getProvider().getList();
        waitUntil(() -> texts(shown).equals("ping"));

        // Sending with an empty text field shows the input_message alert and adds nothing.
        chat.findViewById(R.id.message_detail_b_send).performClick();
        assertEquals(home.getString(R.string.input_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A push from sender 2103 while the chat with 2102 is open; the list staying "ping|pong"
        // shows it was kept out.
        push("2103", "Mo", "not for this chat", System.currentTimeMillis());
        ((EditText) chat.findViewById(R.id.message_detail_et_message)).setText("pong");
        chat.findViewById(R.id.message_detail_b_send).performClick();
        waitUntil(() -> texts(shown).equals("ping|pong"));
        chat.finish();
        // Leaving the chat sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());

        tapTile(home, R.string.message);
        final MessageBoxFragment boxes = find(openNext(MessageActivity.class).getSupportFragmentManager(), MessageBoxFragment.class);
        // Two boxes now exist, Lu and Mo. Lu's last message "pong" was sent after Mo's push, so Lu
        // sorts first and shows "pong" as its last message.
        waitUntil(() -> boxes.getProvider().getList().size() == 2);
        MessageBox lu = (MessageBox) boxes.getProvider().getList().get(0);
        assertEquals("Lu", lu.getName());
        assertEquals("pong", lu.getLastMessage());
    }

    /**
     * Joins the texts with "|" and no leading separator: "a" and "b" give "a|b", and an empty list
     * gives "".
     */
    private static String texts(List<Message> messages) {
        StringBuilder texts = new StringBuilder();
        for (Message m : messages) texts.append(texts.length() == 0 ? "" : "|").append(m.getMessage());
        return texts.toString();
    }

    /** Runs the main looper for a second, long enough for two rounds of the chat's 500 ms poll. */
    private static void settle() throws Exception {
        // The end time is wall clock, so the wait lasts a real second however fast the looper
        // runs.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** A chat push from another install, as GCM delivers it to this one. */
    private static void push(String from, String name, String text, long time) throws Exception {
        Message message = new Message();
        // The registration id names another install, so the message is treated as coming from
        // elsewhere.
        message.setRegId("stub-gcm.elsewhere." + from);
        message.setUserId(from);
        message.setName(name);
        message.setMessage(text);
        message.setSendTime(time);
        // The payload is type 1 with the message's JSON under the message key, sent as the "msg"
        // data field.
        JSONObject chat = new JSONObject().put("type", 1).put(StringKeySet.message, new JSONObject(message.getJSONString()));
        // The target is this install's stored registration_id, with one retry; an empty string is
        // used if none is stored.
        new Sender("key").send(new com.google.android.gcm.server.Message.Builder().addData("msg", chat.toString()).build(),
                BaseSharedPreference.getInstance().getString("registration_id", ""), 1);
        waitUntil(() -> true);
    }
}
