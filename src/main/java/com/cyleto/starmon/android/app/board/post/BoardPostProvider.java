/*
 * Loads the posts of one board category page by page. onFetch replaces the list with the first
 * page, and onFetchMore appends the next page using the seq of the last loaded board. The lock
 * flag is shared by the scroll listener and the request callbacks. It keeps a second request from
 * starting while one is in flight and stops paging once an empty page arrives. Each request shows
 * a loading dialog that its callbacks dismiss.
 */
package com.cyleto.starmon.android.app.board.post;

import android.widget.AbsListView;

import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.response.BoardsResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.util.Logger;

public class BoardPostProvider
		extends BaseDataProvider
		implements AbsListView.OnScrollListener {
	private int category;
	/**
	 * True while a request runs or after the last page has arrived. onScroll reads it before
	 * asking for more.
	 */
	boolean lock;
	ArrayList<Board> list;

	public BoardPostProvider(final BaseActionBarActivity activity, final int category) {
		super(activity);
		this.category = category;

		list = new ArrayList<>();
	}

	@Override
	public ArrayList<Board> getList() {
		return list;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		lock = true;
		final LoadingDialog dialog = new LoadingDialog(getParentActivity());
		dialog.show();

		final RequestTask task = RequestFactory.boards(new ResponseHandler<BoardsResponse>() {
			@Override
			protected void onComplete(final BoardsResponse responseData) {
				try {
					// Any exception from dismissing the dialog is only logged, so the list is
					// still filled and the lock still released.
					dialog.dismiss();
				} catch (final Exception e) {
					Logger.w(e);
				}
				// A full refetch reopens paging, because the lock ends false here even if an empty
				// page had set it true.
				list.clear();
				list.addAll(responseData.getBoards());
				lock = false;
				onUpdate();
			}

			@Override
			protected void onError() {
				super.onError();
				// Unlocked on failure, as after a failed page load.
				lock = false;
				try {
					dialog.dismiss();
				} catch (final Exception e) {
					Logger.w(e);
				}
			}
		}, category);
		RequestQueue.getInstance().execute(task);
	}

	public void onFetchMore() {
		// The last board's seq is the cursor for the next request, so nothing is fetched while the
		// list is empty. For example, if the last loaded board has seq 120, the request carries
		// category and 120.
		if (list.size() != 0) {
			lock = true;
			final LoadingDialog dialog = new LoadingDialog(getParentActivity());
			dialog.show();

			final RequestTask task = RequestFactory.boards(new ResponseHandler<BoardsResponse>() {
				@Override
				protected void onComplete(final BoardsResponse responseData) {
					final List<Board> page = responseData.getBoards();
					BoardPostProvider.this.list.addAll(page);
					// An empty page means there is nothing more to load
					if (page.size() == 0) {
						lock = true;
					} else {
						lock = false;
					}
					onUpdate();
					try {
						dialog.dismiss();
					} catch (final Exception e) {
						Logger.w(e);
					}
				}

				@Override
				protected void onError() {
					super.onError();
					lock = false;
					try {
						dialog.dismiss();
					} catch (final Exception e) {
						Logger.w(e);
					}
				}
			}, category, list.get(list.size() - 1).getBoardSeq());
			RequestQueue.getInstance().execute(task);
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		// Load the next page once the end of the list is visible
		if (firstVisibleItem >= totalItemCount - visibleItemCount) {
			// With 20 items and 8 visible, a first visible index of 12 gives 12 >= 12, so the end
			// is reached. Because onScroll fires repeatedly, the zero-count check and the lock
			// prevent loads before any data and during a running request.
			if (totalItemCount != 0 && !lock) {
				onFetchMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}
