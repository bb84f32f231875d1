/*
 * Drives the community board from the home grid: openBoard taps the community tile, openCategory
 * taps a category row, and later steps read the list or detail of the fragment in
 * common_container. Posts, other users and monster purchases are made straight through serverCall,
 * so the app only sees them when it next loads from the server. Because those loads finish later,
 * checks wait on conditions such as rows and subject. The helpers are static and receive the
 * activity, so nothing carries over between tests.
 */
package com.cyleto.starmon.android.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.UserDialog;
import com.cyleto.starmon.android.app.board.BoardActivity;
import com.cyleto.starmon.android.app.board.BoardCategoryFragment;
import com.cyleto.starmon.android.app.board.post.BoardPostFragment;
import com.cyleto.starmon.android.app.board.post.detail.BoardPostDetailFragment;
import com.cyleto.starmon.android.app.board.write.starmon.AttachMonsterFragment;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.main.MainFragment;
import com.cyleto.starmon.android.app.main.MainItem;
import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.UserMonster;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.Callable;

/** Jobs J22-J24: the community board (J25, a post opened from a push, is in PushTest). */
public class BoardTest extends AppTest {

    /** J22: Community tile -> categories -> a category's posts, a page more by scrolling, pull-to-refresh. */
    @Test
    public void categoryPostsPageAndRefresh() throws Exception {
        BoardActivity board = openBoard(signIn("Rita Reader"));
        // Only this test writes to "tip and review" (2), so its board holds just these posts.
        for (int i = 1; i <= 11; i++) addPost(myCredentials(), 2, "tip " + i);
        // The first page shows 10 rows, newest first: tip 11 at position 0 down to tip 2 at
        // position 9.
        final ListView posts = openCategory(board, 2);
        waitUntil(rows(posts, 10));
        assertEquals("tip 11", subject(posts, 0));
        assertEquals("tip 2", subject(posts, 9));

        // Selecting the last loaded row reaches the end of the list and loads the next page, which
        // holds only tip 1, giving 11 rows.
        posts.setSelection(9);
        waitUntil(rows(posts, 11));
        assertEquals("tip 1", subject(posts, 10));
        // The next page is empty: paging stops, and scrolling to the end asks no more.
        posts.setSelection(10);
        // The request for the following, empty page shows a loading dialog; waiting for it to
        // close means that request has been answered.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The number of dialogs shown so far; scrolling to the end again must show no new loading
        // dialog and leave the count at 11.
        int loads = ShadowDialog.getShownDialogs().size();
        posts.setSelection(0);
        posts.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loads, ShadowDialog.getShownDialogs().size());
        assertEquals(11, posts.getCount());

        // Pulled from the top: the list is replaced (tip 12 heads it) rather than added to.
        addPost(myCredentials(), 2, "tip 12");
        posts.setSelection(0);
        ((BoardPostFragment) current(board)).onRefresh();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "tip 12".equals(subject(posts, 0));
            }
        });
        // tip 11 in second place shows that tip 12 went to the head of a new list instead of being
        // appended after tip 1.
        assertEquals("tip 11", subject(posts, 1));
    }

    /** J23: a post's comments; add one; the writer and a commenter open the profile dialog. */
    @Test
    public void commentAndLookUpWriterAndCommenter() throws Exception {
        // The post is written by another user registered only at the server, so the commenter sees
        // a post that is not their own.
        long seq = addPost(register("Wanda Writer"), 1, "hello board");
        BoardActivity board = openBoard(signIn("Carl Commenter"));
        final ListView posts = openCategory(board, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return posts.getCount() > 0;
            }
        });
        // The newest post, at position 0, must be the one just added, matched by its boardSeq.
        assertEquals(seq, ((Board) posts.getItemAtPosition(0)).getBoardSeq());
        posts.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView comments = ((BoardPostDetailFragment) current(board)).getLayout().getListView();
        // Row 0 of the detail list is the post itself, so each comment adds one row after it.
        assertEquals(1, comments.getCount()); // the post itself, no comment yet

        board.findViewById(R.id.board_post_detail_b_write).performClick();
        // Pressing write with an empty comment only shows the input_content toast and sends
        // nothing.
        assertEquals(board.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
        ((EditText) board.findViewById(R.id.board_post_detail_et_comment)).setText("nice one");
        board.findViewById(R.id.board_post_detail_b_write).performClick();
        waitUntil(rows(comments, 2));
        TextView row = (TextView) comments.getAdapter().getView(1, null, comments)
                .findViewById(R.id.board_post_item_tv_subject);
        assertEquals("nice one", row.getText().toString());
        // The server's commentCount of 1 confirms that the comment was stored and not only shown.
        assertEquals(1, new JSONObject(serverCall("/v1/board/get/" + seq, null)).getJSONObject("board").getInt("commentCount"));

        // Tapping the header name opens the writer's profile dialog; tapping row 1, the first
        // comment, opens the commenter's.
        board.findViewById(R.id.board_post_detail_header_tv_name).performClick();
        assertEquals("Wanda Writer", dialogName(board));
        comments.performItemClick(null, 1, 1);
        assertEquals("Carl Commenter", dialogName(board));
    }

    /** J24: write a post with one of my monsters attached; it heads its board as reloaded. */
    @Test
    public void writePostWithMonster() throws Exception {
        final BoardActivity board = openBoard(signInWithMonster("Mona Poster"));
        openCategory(board, 0);
        // Opens the write screen, fills it, opens the monster picker with action_starmon, picks
        // the bought monster, then sends with action_write_post.
        shadowOf(board).clickMenuItem(R.id.action_write);
        shadowOf(Looper.getMainLooper()).idle();
        // The random UUID makes the subject unique, since category 0 also receives posts from
        // other tests and runs.
        final String subject = "my bunny " + UUID.randomUUID();
        ((EditText) board.findViewById(R.id.board_write_et_subject)).setText(subject);
        ((EditText) board.findViewById(R.id.board_write_et_content)).setText("look at it");
        shadowOf(board).clickMenuItem(R.id.action_starmon);
        shadowOf(Looper.getMainLooper()).idle();
        clickMonster(((AttachMonsterFragment) current(board)).getLayout().getGridView());
        shadowOf(board).clickMenuItem(R.id.action_write_post);
        waitUntil(new Callable<Boolean>() { // back on the board, reloaded from the server
            public Boolean call() {
                return current(board) instanceof BoardPostFragment && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The new post must head the reloaded list and carry the attached monster's id mon_001.
        assertEquals(subject, subject(posts(board), 0));
        assertEquals("mon_001", ((Board) posts(board).getItemAtPosition(0)).getMonsterId());
    }

    /** J24: the user leaves the write screen before the post is answered; the post still heads the board. */
    @Test
    public void leaveWriteScreenBeforeAnswer() throws Exception {
        final BoardActivity board = openBoard(signIn("Lee Leaver"));
        openCategory(board, 0);
        shadowOf(board).clickMenuItem(R.id.action_write);
        shadowOf(Looper.getMainLooper()).idle();
        final String subject = "gone early " + UUID.randomUUID();
        ((EditText) board.findViewById(R.id.board_write_et_subject)).setText(subject);
        ((EditText) board.findViewById(R.id.board_write_et_content)).setText("bye");
        shadowOf(board).clickMenuItem(R.id.action_write_post);
        // Back is pressed right after sending, before any answer; the board must stay open and
        // still show the new post at the top once the answer arrives.
        board.onBackPressed();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return posts(board).getCount() > 0 && subject.equals(subject(posts(board), 0));
            }
        });
        assertEquals(false, board.isFinishing());
    }

    // ---- helpers ----

    /** A new user who bought a monster (through the server's API) that the app loaded at its next start. */
    public static MainActivity signInWithMonster(String name) throws Exception {
        signIn(name);
        serverCall("/v1/shop/monsters/buy", "{" + myCredentials() + ",\"monsterId\":\"mon_001\",\"payingMethod\":\"STAR_POWDER\"}");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return openNext(MainActivity.class);
    }

    /** Taps the bought monster in a monster grid once it shows. */
    public static void clickMonster(final GridView monsters) throws Exception {
        // A one-element array lets the anonymous Callable store the first UserMonster position; -1
        // means none found yet, and items of other types are skipped.
        final int[] at = {-1};
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < monsters.getCount() && at[0] < 0; i++) {
                    if (monsters.getItemAtPosition(i) instanceof UserMonster) at[0] = i;
                }
                return at[0] >= 0;
            }
        });
        assertEquals("mon_001", ((UserMonster) monsters.getItemAtPosition(at[0])).getMonsterId());
        monsters.performItemClick(null, at[0], at[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BoardActivity openBoard(MainActivity main) throws Exception {
        // Clearing earlier started activities makes openNext return the board opened by the tile
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GridView tiles = ((MainFragment) current(main)).getLayout().getGridView();
        for (int i = 0; i < tiles.getCount(); i++) {
            // Tiles are matched by their name resource rather than position, so the order of the
            // home grid does not matter.
            if (((MainItem) tiles.getItemAtPosition(i)).getNameResource() == R.string.community) {
                tiles.performItemClick(null, i, i);
            }
        }
        return openNext(BoardActivity.class);
    }

    static ListView openCategory(FragmentActivity board, int category) {
        ListView categories = ((BoardCategoryFragment) current(board)).getLayout().getListView();
        // The board always lists three categories, and tests pick one by position from 0 to 2.
        assertEquals(3, categories.getCount());
        categories.performItemClick(null, category, category);
        shadowOf(Looper.getMainLooper()).idle();
        return posts(board);
    }

    static ListView posts(FragmentActivity board) {
        return ((BoardPostFragment) current(board)).getLayout().getListView();
    }

    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.common_container);
    }

    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Needs an exact count, so a list that overshoots the expected number never
                // satisfies the wait.
                return list.getCount() == count;
            }
        };
    }

    static String subject(ListView list, int position) {
        // getView with a null convertView inflates a new row, so this reads rows that are not on
        // screen too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.board_post_item_tv_subject)).getText().toString();
    }

    static String dialogName(final FragmentActivity activity) throws Exception {
        // A one-element array holds the dialog found inside the Callable; when several match, the
        // last one in the fragment list wins.
        final UserDialog[] shown = new UserDialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof UserDialog && f.getView() != null) shown[0] = (UserDialog) f;
                }
                return shown[0] != null;
            }
        });
        String name = ((TextView) shown[0].getView().findViewById(R.id.user_tv_name)).getText().toString();
        // Dismissing and idling removes the dialog, so a later dialogName call cannot find this
        // one again.
        shown[0].dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return name;
    }

    /** The signed-in user's credentials as the app sends them. */

    /** Another user, registered at the server only. */
    static String register(String name) throws Exception {
        // A random userId makes every call register a new user; the token and udid are fixed
        // strings.
        String creds = "\"userId\":\"" + UUID.randomUUID() + "\",\"accessToken\":\"t\",\"udid\":\"u\"";
        serverCall("/v1/user/register", "{" + creds + ",\"name\":\"" + name + "\",\"authType\":\"FACEBOOK\"}");
        return creds;
    }

    public static long addPost(String creds, int category, String subject) throws Exception {
        // The JSON is built by concatenation, so subjects must not contain quotes or backslashes;
        // the reply's boardSeq identifies the new post.
        String body = "{" + creds + ",\"country\":1,\"category\":" + category + ",\"subject\":\"" + subject
                + "\",\"content\":\"post of " + subject + "\"}";
        return new JSONObject(serverCall("/v1/board/add", body)).getJSONObject("board").getLong("boardSeq");
    }

}
