/*
 * Holds the board being shown, plus a list of its comments that the view's adapter reads, and
 * sends this screen's two network requests. onFetch rebuilds the list from the board and calls
 * onUpdate to refresh the view. setBoard swaps in a new board and refetches at once. Requests come
 * from RequestFactory and run on the shared RequestQueue, and their results go only to the handler
 * the caller passed.
 */
package com.cyleto.starmon.android.app.board.post.detail;

import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.Comment;
import com.cyleto.starmon.android.model.command.BaseCommand;
import com.cyleto.starmon.android.model.command.BoardCommentWriteCommand;
import com.cyleto.starmon.android.model.response.BoardResponse;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class BoardPostDetailProvider extends BaseDataProvider {

    private Board board;

    /**
     * The same instance is kept for its whole life, then cleared and refilled, so anything holding
     * this reference sees each refresh.
     */
    private ArrayList<Comment> list;

    public BoardPostDetailProvider(BaseActionBarActivity actionBarActivity, Board board) {
        super(actionBarActivity);

        this.board = board;
        this.list = new ArrayList<>();
    }

    public Board getBoard() {
        return board;
    }

    @Override
    public ArrayList<Comment> getList() {
        return list;
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        list.clear();
        // The board must have a non-null comment collection, or this call fails.
        list.addAll(board.getComments());

        onUpdate();
    }

    public void search(ResponseHandler<UserResponse> handler, long code) {
        RequestTask<BaseCommand, UserResponse> task = RequestFactory.searchFriend(handler, code);

        RequestQueue.getInstance().execute(task);
    }

    /**
     * Refetches right away, so the list and view match the new board before this returns.
     */
    public void setBoard(Board board) {
        this.board = board;

        onFetch();
    }

    public void write(ResponseHandler<BoardResponse> handler, String message) {
        // Uses the current board, so after setBoard any later comment goes to the board the server
        // returned.
        RequestTask<BoardCommentWriteCommand, BoardResponse> task = RequestFactory.boardAddComment(handler, board, message);

        RequestQueue.getInstance().execute(task);
    }
}
