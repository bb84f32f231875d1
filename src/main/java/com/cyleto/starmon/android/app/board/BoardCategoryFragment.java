/*
 * Shows the list of board categories and opens the post list for the category the user taps. A
 * BoardCategoryProvider supplies the names and a BoardCategoryView draws them. Once the view
 * exists, the fragment registers itself as the list's click listener, so a tap pushes a
 * BoardPostFragment onto the back stack.
 */
package com.cyleto.starmon.android.app.board;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.board.post.BoardPostFragment;

import net.garleza.android.lib.app.BaseApplication;

public class BoardCategoryFragment
		extends StarMonFragment<BoardCategoryProvider, BoardCategoryView>
		implements AdapterView.OnItemClickListener {
	@Override
	public String getFragmentTag() {
		return BaseApplication.getBaseApplicationContext().getString(R.string.community);
	}

	@Override
	protected BoardCategoryView onCreateLayout(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		return new BoardCategoryView(getActionBarActivity(), container);
	}

	@Override
	protected BoardCategoryProvider onCreateProvider() {
		return new BoardCategoryProvider(getActionBarActivity());
	}

	/**
	 * The row position is passed as the category number. This relies on rows being in the order
	 * BoardCategoryProvider.onFetch adds them: 0 free, 1 friends, 2 tip and review.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Bundle arguments = new Bundle();
		arguments.putInt("category", position);
		final BoardPostFragment fragment = new BoardPostFragment();
		fragment.setArguments(arguments);
		replaceFragmentWithStack(fragment);
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getLayout().setOnItemClickListener(this);
	}
}
