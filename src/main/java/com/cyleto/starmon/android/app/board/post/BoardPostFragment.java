/*
 * Lists the posts of one board category with paging and links the list to the write and detail
 * screens. The category number comes from the "category" argument and is passed to the provider,
 * the write screen and the title lookup. The fragment registers itself as listener on both child
 * fragments it opens. As a result, a new post is placed at the top of the list, and comment
 * changes made in the detail screen are copied back into the matching entry.
 */
package com.cyleto.starmon.android.app.board.post;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonAdRefreshFragment;
import com.cyleto.starmon.android.app.board.BoardCategoryProvider;
import com.cyleto.starmon.android.app.board.post.detail.BoardPostDetailFragment;
import com.cyleto.starmon.android.app.board.write.BoardWritePostFragment;
import com.cyleto.starmon.android.model.Board;

public class BoardPostFragment
		extends StarMonAdRefreshFragment<BoardPostProvider, BoardPostView>
		implements AdapterView.OnItemClickListener, BoardPostDetailFragment.OnBoardPostDetailFragment,
		BoardWritePostFragment.OnBoardWritePostFragmentListener {
	/**
	 * Board category index. It stays 0 when no arguments arrive and becomes -1 when the arguments
	 * lack the key.
	 */
	private int category;

	private void onClickWrite() {
		final Bundle arguments = new Bundle();
		arguments.putInt("category", category);

		final BoardWritePostFragment fragment = new BoardWritePostFragment();
		fragment.setArguments(arguments);
		// Registering this fragment means onWritePost receives the created post.
		fragment.setOnBoardWritePostFragmentListener(this);
		replaceFragmentWithStack(fragment);
	}

	@Override
	public String getFragmentTag() {
		return BoardCategoryProvider.getBoardName(category);
	}

	@Override
	protected BoardPostView onCreateLayout(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		return new BoardPostView(getActionBarActivity(), container);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing drops items already in the menu, so only the board menu with its write action
		// shows.
		menu.clear();
		inflater.inflate(R.menu.board, menu);
	}

	@Override
	protected BoardPostProvider onCreateProvider() {
		// The provider keeps its own copy of category as it is at this call, so later changes to
		// the field do not reach it.
		return new BoardPostProvider(getActionBarActivity(), category);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Board item = (Board) parent.getItemAtPosition(position);
		final Bundle arguments = new Bundle();
		arguments.putSerializable("board", item);
		final BoardPostDetailFragment fragment = new BoardPostDetailFragment();
		fragment.setArguments(arguments);
		// Lets the detail screen report comment changes back through onUpdateBoard.
		fragment.setOnBoardPostDetailFragment(this);
		replaceFragmentWithStack(fragment);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
			case R.id.action_write:
				onClickWrite();
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	protected void onProcessArguments(final Bundle arguments) {
		super.onProcessArguments(arguments);
		if (arguments != null) {
			category = arguments.getInt("category", -1);
		}
	}

	@Override
	public void onUpdateBoard(final Board board) {
		// Entries are matched by boardSeq, and every match gets the new comment count and comments
		// before the list is redrawn.
		for (final Board cmp : getProvider().getList()) {
			if (cmp.getBoardSeq() == board.getBoardSeq()) {
				cmp.setCommentCount(board.getCommentCount());
				cmp.setvComments(board.getvComments());
			}
		}
		getProvider().onUpdate();
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getLayout().setOnItemClickListener(this);
		// The provider doubles as the scroll listener, which is what triggers loading further
		// pages.
		getLayout().getListView().setOnScrollListener(getProvider());
	}

	@Override
	public void onWritePost(final Board board) {
		// Index 0 puts the new post at the top of the list.
		getProvider().getList().add(0, board);
		getProvider().onUpdate();
	}
}
