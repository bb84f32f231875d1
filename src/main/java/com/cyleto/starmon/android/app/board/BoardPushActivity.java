/*
 * Opens a board post from a comment push message. The activity reads a serialized CommentMessage
 * from its intent extras and requests that board by its seq. When the response arrives, it shows a
 * BoardPostDetailFragment for the board. With no extras, it closes at once.
 */
package com.cyleto.starmon.android.app.board;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.board.post.detail.BoardPostDetailFragment;
import com.cyleto.starmon.android.app.gcm.CommentMessage;
import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.response.BoardResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

public class BoardPushActivity extends StarMonActivity {
	@Override
	public int getContentViewId() {
		// Id of the container inside activity_common that this activity reports as its content
		// view.
		return R.id.common_container;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		final Bundle arguments = getIntent().getExtras();
		if (arguments == null) {
			finish();
		} else {
			final CommentMessage message = (CommentMessage) arguments.getSerializable("commentMessage");
			final RequestTask task = RequestFactory.boardGet(new ResponseHandler<BoardResponse>() {
				@Override
				protected void onComplete(final BoardResponse responseData) {
					final Board board = responseData.getBoard();
					// This Bundle shadows the intent extras of the same name and carries only the
					// fetched Board to the detail fragment.
					final Bundle arguments = new Bundle();
					arguments.putSerializable("board", board);

					final BoardPostDetailFragment fragment = new BoardPostDetailFragment();
					fragment.setArguments(arguments);
					replaceFragment(fragment);
				}
			}, message.getBoardSeq());
			// Nothing is shown in the container until the request completes.
			RequestQueue.getInstance().execute(task);
		}
	}
}
