/*
 * Builds and queues the board-add request for the write screen. It keeps the category given at
 * creation and the monster set through setUserMonster, which the fragment calls when one is
 * attached.
 */
package com.cyleto.starmon.android.app.board.write;

import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.command.BoardWriteCommand;
import com.cyleto.starmon.android.model.response.BoardResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class BoardWritePostProvider extends BaseDataProvider {
	private int category;
	private UserMonster userMonster;

	public BoardWritePostProvider(BaseActionBarActivity activity, int category) {
		super(activity);
		this.category = category;
	}

	public UserMonster getUserMonster() {
		return userMonster;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	/**
	 * This provider has nothing to load from the network, so a fetch only redraws the view from
	 * the current state.
	 */
	@Override
	public void onFetch() {
		onUpdate();
	}

	public void setUserMonster(UserMonster userMonster) {
		this.userMonster = userMonster;
	}

	/**
	 * Picks the request overload: with no monster attached the request has no monster id,
	 * otherwise it carries userMonster.getUserMonsterId().
	 */
	public void write(ResponseHandler<BoardResponse> responseHandler, String subject, String content) {
		RequestTask<BoardWriteCommand, BoardResponse> task = null;
		if (userMonster == null) {
			task = RequestFactory.boardAdd(responseHandler, category, subject, content);
		} else {
			task = RequestFactory.boardAdd(responseHandler, category, subject, content, userMonster.getUserMonsterId());
		}
		// The request runs on the shared queue, and the result arrives later through
		// responseHandler, not as a return value here.
		RequestQueue.getInstance().execute(task);
	}
}
