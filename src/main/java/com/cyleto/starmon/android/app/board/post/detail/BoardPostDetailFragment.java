/*
 * Shows one board post with its comments, opens a profile dialog for the post's writer or any
 * commenter, and posts new comments. The post arrives as a serialized Board under the "board"
 * argument, and the provider is built with that board. The view sends writer taps and comment
 * submissions back here, and comment row taps arrive through onItemClick. Profile lookups try the
 * shared friend cache first and fall back to a network search that fills the cache. After a
 * comment is written, the returned board replaces the current one in this fragment and in the
 * provider, and the registered host listener, if any, is told.
 */
package com.cyleto.starmon.android.app.board.post.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.UserDialog;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.board.BoardCategoryProvider;
import com.cyleto.starmon.android.app.friends.FriendCache;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.Comment;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.BoardResponse;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseApplication;

public class BoardPostDetailFragment extends StarMonFragment<BoardPostDetailProvider, BoardPostDetailView>
        implements AdapterView.OnItemClickListener, BoardPostDetailView.OnBoardPostDetailViewListener {

    /**
     * The post on screen. It is set from the arguments, then replaced by the server's board after
     * each successful comment write.
     */
    Board board;

    /**
     * Lets the host learn about the updated board, with its new comment, after a write succeeds.
     */
    public interface OnBoardPostDetailFragment {
        void onUpdateBoard(Board board);
    }

    BoardPostDetailFragment.OnBoardPostDetailFragment onBoardPostDetailFragment;

    /**
     * A cache hit with a non-null user shows the dialog at once and sends no request. Otherwise
     * the loading dialog is shown when the request starts and dismissed on completion or error.
     * The found user is cached under the code, so a second tap on the same person skips the
     * network.
     */
    private void search(final long code) {
        if (FriendCache.getInstance().hasUser(code)) {
            User user = FriendCache.getInstance().get(code);
            if (user != null) {
                showUserDialog(user);
                return;
            }
        }

        // Created before the request so that the start, complete and error callbacks all show and
        // dismiss the same dialog.
        final LoadingDialog dialog = new LoadingDialog(getActivity());

        getProvider().search(new ResponseHandler<UserResponse>(getActionBarActivity()) {
            @Override
            protected void onComplete(UserResponse responseData) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                User user = responseData.getUser();

                FriendCache.getInstance().put(code, user);

                showUserDialog(user);
            }

            @Override
            protected void onError() {
                super.onError();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onStart() {
                super.onStart();

                dialog.show();
            }
        }, code);
    }

    /**
     * The user travels to the dialog as a serializable argument under the StringKeySet.user key.
     */
    final void showUserDialog(User user) {
        Bundle b = new Bundle();
        b.putSerializable(StringKeySet.user, user);

        UserDialog dialog = new UserDialog();
        dialog.setArguments(b);
        dialog.show(getFragmentManager(), dialog.getTag());
    }

    @Override
    public String getFragmentTag() {
        // The title is the board category's name, or the generic community string when no board
        // was passed in.
        return board != null ? BoardCategoryProvider.getBoardName(board.getCategory()) : BaseApplication.getBaseApplicationContext().getString(R.string.community);
    }

    @Override
    public void onClickWriter() {
        search(board.getUserSeq());
    }

    @Override
    protected BoardPostDetailView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new BoardPostDetailView(getActionBarActivity(), container);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Drops every item added by the superclass or host, so this screen shows an empty options
        // menu.
        menu.clear();
    }

    @Override
    protected BoardPostDetailProvider onCreateProvider() {
        return new BoardPostDetailProvider(getActionBarActivity(), board);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the ListView rather than the provider's list, so the header at position 0
        // is counted. The header was added as non-selectable, so only comment rows reach this
        // method.
        Comment comment = (Comment) parent.getItemAtPosition(position);

        search(comment.getUserSeq());
    }

    @Override
    protected void onProcessArguments(Bundle b) {
        super.onProcessArguments(b);

        // A null bundle leaves board as it was.
        if (b != null) {
            board = (Board) b.getSerializable("board");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle b) {
        super.onViewCreated(view, b);

        // Runs here because the layout only exists once the view has been created.
        getLayout().setOnItemClickListener(this);

        getLayout().setOnBoardPostDetailViewListener(this);
    }

    @Override
    public void onWriteComment(final String content) {
        // No loading dialog is shown here, and the view has already cleared the input by the time
        // this runs.
        getProvider().write(new ResponseHandler<BoardResponse>() {
            @Override
            protected void onComplete(BoardResponse responseData) {
                board = responseData.getBoard();
                getProvider().setBoard(board);

                // Runs after setBoard, so the list size already includes the new comment. The post
                // header takes list position 0, so the last comment sits at the list size.
                getLayout().getListView().setSelection(getProvider().getList().size());

                // The host listener is optional, so the update is reported only when one was set.
                if (onBoardPostDetailFragment != null) {
                    onBoardPostDetailFragment.onUpdateBoard(board);
                }
            }
        }, content);
    }

    public void setOnBoardPostDetailFragment(OnBoardPostDetailFragment onBoardPostDetailFragment) {
        this.onBoardPostDetailFragment = onBoardPostDetailFragment;
    }
}
