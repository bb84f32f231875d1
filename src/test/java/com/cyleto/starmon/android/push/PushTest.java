/*
 * Sends GCM receive broadcasts into the app and checks what each push does: chats stored in the
 * local chat tables, notices, monster actions, board comments, and the notifications they post.
 * push puts the message JSON in the 'msg' extra and idles the main looper, so the receiver has run
 * before the asserts; chat and comment build those JSON strings. Notifications are read from the
 * shadow NotificationManager, and tap fires a notification's content intent and returns the
 * activity it started. With the 'push_message' preference off, only comments marked force still
 * notify, and registration and boot broadcasts must leave a registration id stored.
 */
package com.cyleto.starmon.android.push;

import static com.cyleto.starmon.android.board.BoardTest.addPost;
import static com.cyleto.starmon.android.board.BoardTest.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.board.BoardPushActivity;
import com.cyleto.starmon.android.app.board.post.detail.BoardPostDetailFragment;
import com.cyleto.starmon.android.app.gcm.CommentMessage;
import com.cyleto.starmon.android.app.gcm.NoticeActivity;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.db.MessageBoxLog.MessageBoxLogDAO;
import com.cyleto.starmon.android.db.MessageDetailLog.MessageDetailLogDAO;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.MessageBox;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;

import net.garleza.android.lib.app.ActivityStackManager;
import net.garleza.android.lib.gcm.CommonUtilities;
import net.garleza.android.lib.util.BaseSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J29: pushes as GCM delivers them to the GCMReceiver the manifest declares. */
public class PushTest extends AppTest {

    private static void push(String msg) {
        Context app = RuntimeEnvironment.getApplication();
        // The package and a category equal to the package name aim the broadcast at the app's own
        // receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("msg", msg));
        // Idling delivers the broadcast and anything the receiver posts to the main thread before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text is inserted without escaping, so it must not contain quotes or backslashes. The
     * regId is 'reg-' plus the user id, which a test can replace to send a changed regId.
     */
    private static String chat(String userId, String name, String text) {
        return "{\"type\":1,\"message\":{\"regId\":\"reg-" + userId + "\",\"userId\":\"" + userId + "\",\"name\":\""
                + name + "\",\"sendTime\":1400000000000,\"message\":\"" + text + "\"}}";
    }

    /**
     * force goes into the JSON unchanged; a comment with force true is still notified when
     * push_message is off.
     */
    private static String comment(long boardSeq, boolean force) {
        return "{\"type\":1003,\"data\":{\"boardSeq\":" + boardSeq + ",\"text\":\"New comment\",\"force\":" + force + "}}";
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** Taps the notification: what its content intent starts. */
    private static Intent tap(Notification notification) throws Exception {
        // send fires the PendingIntent, and the activity it starts is then taken from the
        // started-activity queue.
        notification.contentIntent.send();
        return nextStartedActivity();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals text exactly; the loop
     * condition also stops at views that are not groups.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Asserts that exactly one notification is posted, so a test fails if an earlier push left
     * another one behind.
     */
    private static Notification only() {
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    @Test
    public void chatIsStoredInItsRoomAndNotifiedUnlessThatChatIsOpen() throws Exception {
        signIn("Chat Reader");
        // Sign-in registers in the background, so pushes are sent only once an id with the stub
        // prefix is stored.
        waitUntil(() -> CommonUtilities.getRegistrationId().startsWith("stub-gcm."));
        push(chat("31", "Alice", "hello there"));

        assertEquals("hello there", MessageDetailLogDAO.getLastMessage("31").getMessage());
        assertEquals("Alice", MessageBoxLogDAO.getMessageBox("31").getName());
        assertEquals("Alice: hello there", only().extras.getString(Notification.EXTRA_TEXT));
        MessageDetailActivity room = open(MessageDetailActivity.class, tap(only()));
        assertEquals("31", ((MessageBox) room.getIntent().getSerializableExtra("messageBox")).getUserId());
        // The room loads its messages asynchronously, so this waits until some TextView shows the
        // pushed text.
        waitUntil(() -> shows(room.getWindow().getDecorView(), "hello there"));
        // the room opened again, left for another screen and back, then closed: no longer current
        ActivityController<MessageDetailActivity> again =
                Robolectric.buildActivity(MessageDetailActivity.class, room.getIntent()).setup();
        again.pause().resume().pause().stop().destroy();
        // After destroy, the second room must no longer be the current activity on the stack.
        assertNotSame(again.get(), ActivityStackManager.getInstance().getCurrent());

        // Clearing makes each following push countable on its own. A second message from user 31
        // posts none, while a message from user 32 posts one.
        manager().cancelAll();
        push(chat("31", "Alice", "are you there?"));
        assertTrue(notifications().isEmpty());
        push(chat("32", "Bob", "hi"));
        assertEquals("Bob: hi", only().extras.getString(Notification.EXTRA_TEXT));
        // Same user id with a different regId: the stored chat room must take the new regId.
        push(chat("32", "Bob", "new phone").replace("reg-32", "reg-new"));
        assertEquals("reg-new", MessageBoxLogDAO.getMessageBox("32").getRegId());
    }

    @Test
    public void noticeShowsAtOnceOrWaitsForTheHomeScreen() throws Exception {
        signIn("Notice Reader");
        // Cleared so that openNext sees only the NoticeActivity the immediate notice starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        push("{\"type\":1000,\"data\":{\"text\":\"Upkeep at noon\",\"immediately\":true}}");
        openNext(NoticeActivity.class);
        assertEquals("Upkeep at noon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Without immediately, the notice only posts a notification. Tapping it runs the splash
        // screen, and the dialog shows once MainActivity opens.
        push("{\"type\":1000,\"data\":{\"text\":\"New monsters soon\"}}");
        open(SplashActivity.class, tap(only()));
        openNext(MainActivity.class);
        assertEquals("New monsters soon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void monsterActionOpensThatMonster() throws Exception {
        signIn("Action Reader");
        // The monster is stored locally under id 77, the same id the push carries, and that id
        // must come back in the detail intent.
        UserMonster bunny = new UserMonster("mon_001", 1, "Star Bunny", "");
        bunny.setUserMonsterId(77);
        UserMonsterLog log = new UserMonsterLog();
        log.setUserMonster(bunny);
        log.createOrUpdate();
        push("{\"type\":1001,\"data\":{\"userMonsterId\":77,\"monsterId\":\"mon_001\",\"level\":1,"
                + "\"increasedExp\":40,\"text\":\"Bob fed Star Bunny\",\"type\":1001}}");

        // The action push sets the sync flag for the user as well as posting its notification.
        assertTrue(BaseSharedPreference.getInstance().getBoolean("need_action_user_synchronization", false));
        assertEquals("Bob fed Star Bunny", only().extras.getString(Notification.EXTRA_TEXT));
        Intent detail = tap(only());
        assertEquals(MonsterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(77, ((UserMonster) detail.getSerializableExtra("userMonster")).getUserMonsterId());
        // The detail intent carries the monster, the signed-in user and startNotification set to
        // true.
        assertTrue(detail.getBooleanExtra("startNotification", false));
        assertEquals("Action Reader", ((User) detail.getSerializableExtra("user")).getName());
    }

    @Test
    public void communityCommentOpensItsPost() throws Exception {
        signIn("Board Reader");
        // addPost creates a post on the server with the current credentials, and its sequence
        // number goes into the comment push.
        long seq = addPost(myCredentials(), 1, "pushed post");
        push(comment(seq, false));

        assertEquals("New comment", only().extras.getString(Notification.EXTRA_TEXT));
        Intent post = tap(only());
        assertEquals(BoardPushActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(seq, ((CommentMessage) post.getSerializableExtra("commentMessage")).getBoardSeq());
        BoardPushActivity board = open(BoardPushActivity.class, post);
        // Waits until the activity's current fragment is the post detail before reading its
        // content text.
        waitUntil(() -> current(board) instanceof BoardPostDetailFragment);
        assertEquals("post of pushed post", ((TextView) board.findViewById(R.id.board_post_detail_header_tv_content)).getText().toString());
    }

    @Test
    public void pushOffHidesAllButForcedNotifications() throws Exception {
        signIn("Quiet Reader");
        // commit stores the flag before any push runs.
        BaseSharedPreference.getInstance().putBoolean("push_message", false).commit();
        push(chat("51", "Carol", "psst"));
        push(comment(13, false));
        push("{\"type\":1002,\"data\":{\"userMonsterId\":6,\"monsterId\":\"mon_001\",\"text\":\"x\"}}");
        // With pushes off the chat is still stored; only its notification is held back.
        assertTrue(MessageBoxLogDAO.hasChatRoom("51"));
        assertTrue(notifications().isEmpty());

        // A forced comment is the exception and posts the only notification.
        push(comment(14, true));
        assertEquals(14, ((CommentMessage) tap(only()).getSerializableExtra("commentMessage")).getBoardSeq());
    }

    @Test
    public void twoPendingNotificationsOpenTheirOwnTargets() throws Exception {
        signIn("Busy Reader");
        push(chat("61", "Dan", "one"));
        push(chat("62", "Eve", "two"));
        push(comment(21, false));
        push(comment(22, false));

        // Each notification must start its own target: chats carry a MessageBox and comments a
        // CommentMessage. Sorting the ids as strings, such as 61, 62, 21, 22 into 21, 22, 61, 62,
        // makes the check independent of notification order.
        List<String> opened = new java.util.ArrayList<>();
        for (Notification notification : notifications()) {
            Intent target = tap(notification);
            opened.add(target.hasExtra("messageBox") ? ((MessageBox) target.getSerializableExtra("messageBox")).getUserId()
                    : String.valueOf(((CommentMessage) target.getSerializableExtra("commentMessage")).getBoardSeq()));
        }
        java.util.Collections.sort(opened);
        assertEquals(java.util.Arrays.asList("21", "22", "61", "62"), opened);
    }

    @Test
    public void registrationAndBootBroadcastsKeepAnId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A registration broadcast stores the id it carries in the registration_id extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("registration_id", "from-gcm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from-gcm", CommonUtilities.getRegistrationId());

        // Blanking the stored id and then broadcasting boot completion must lead to a fresh
        // registration, seen when an id with the stub prefix is stored again.
        BaseSharedPreference.getInstance().putString("registration_id", "").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        waitUntil(() -> CommonUtilities.getRegistrationId().startsWith("stub-gcm."));
    }
}
