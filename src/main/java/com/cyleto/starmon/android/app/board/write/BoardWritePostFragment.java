/*
 * Lets the user write a board post in the category given by the "category" argument, optionally
 * with one of their monsters attached. The options menu has two actions: attach opens
 * AttachMonsterFragment on the back stack, and its onAttach callback stores the chosen monster in
 * the provider and redraws the view. Write checks that subject and content are not empty, then
 * hands both to BoardWritePostProvider.write. When the server answers with success, the registered
 * listener receives the new Board, and then this screen is popped.
 */
package com.cyleto.starmon.android.app.board.write;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.board.write.starmon.AttachMonsterFragment;
import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.response.BoardResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseApplication;

public class BoardWritePostFragment extends StarMonFragment<BoardWritePostProvider, BoardWritePostView>
		implements AttachMonsterFragment.OnAttachMonsterFragmentListener {
	/**
	 * Stays 0 when there are no arguments or no "category" key. The provider copies it once, in
	 * onCreateProvider, so changing it after that has no effect on the request.
	 */
	private int category;
	OnBoardWritePostFragmentListener onBoardWritePostFragmentListener;

	private UserMonster userMonster;

	@Override
	public String getFragmentTag() {
		return BaseApplication.getBaseApplicationContext().getString(R.string.write_post);
	}

	@Override
	public void onAttach(UserMonster userMonster) {
		// Called by AttachMonsterFragment just before it pops itself. The monster goes to the
		// provider, which puts its id in the request, and onUpdate makes BoardWritePostView draw
		// its images.
		this.userMonster = userMonster;
		getProvider().setUserMonster(userMonster);
		getProvider().onUpdate();
	}

	@Override
	protected BoardWritePostView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return new BoardWritePostView(getActionBarActivity(), container);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes items put there by super or by earlier screens, so only the board_post actions
		// show.
		if (menu != null) {
			menu.clear();
		}
		inflater.inflate(R.menu.board_post, menu);
	}

	@Override
	protected BoardWritePostProvider onCreateProvider() {
		return new BoardWritePostProvider(getActionBarActivity(), category);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_write_post:
				onClickWrite();
				break;
			case R.id.action_starmon:
				onClickStarmon();
				break;
		}
		// The item is still passed to super after it is handled here, and super's result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onProcessArguments(Bundle args) {
		super.onProcessArguments(args);
		if (args != null) {
			category = args.getInt("category");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void onClickStarmon() {
		AttachMonsterFragment fragment = new AttachMonsterFragment();
		fragment.setOnAttachMonsterFragmentListener(this);
		// Pushed on the back stack so the picker can pop back to this same instance, which then
		// still holds the typed subject and content.
		replaceFragmentWithStack(fragment);
	}

	private void onClickWrite() {
		String subject = getLayout().getSubject(), content = getLayout().getContent();

		// Only a length of zero is rejected, so text of spaces alone is sent as it is.
		if (subject.length() == 0) {
			showToast(R.string.input_subject);
			return;
		}

		if (content.length() == 0) {
			showToast(R.string.input_content);
			return;
		}

		onWritePost(subject, content);
	}

	public void onWritePost(String subject, String content) {
		getProvider().write(new ResponseHandler<BoardResponse>() {
			@Override
			protected void onComplete(BoardResponse responseData) {
				Board board = responseData.getBoard();
				if (onBoardWritePostFragmentListener != null) {
					onBoardWritePostFragmentListener.onWritePost(board);
				}

				// Runs only on success, after the listener has seen the new board. A user who has
				// already left this screen is not sent back a second time.
				if (BoardWritePostFragment.this.getActivity() != null) {
					BoardWritePostFragment.this.getActivity().onBackPressed();
				}
			}
		}, subject, content);
	}

	/**
	 * May be left null. A successful post then just closes the screen.
	 */
	public void setOnBoardWritePostFragmentListener(OnBoardWritePostFragmentListener onBoardWritePostFragmentListener) {
		this.onBoardWritePostFragmentListener = onBoardWritePostFragmentListener;
	}

	public interface OnBoardWritePostFragmentListener {
		void onWritePost(Board board);
	}
}
