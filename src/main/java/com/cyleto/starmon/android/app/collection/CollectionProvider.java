/*
 * Loads the monster collection list of one user from the server and holds it for CollectionView
 * and CollectionFragment. onFetch queues the request, shows a loading dialog when the request
 * starts, and closes it on success or on error. On success the list contents are replaced and
 * onUpdate notifies the views.
 */
package com.cyleto.starmon.android.app.collection;

import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.model.MonsterCollection;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.MonsterCollectionListResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class CollectionProvider extends BaseDataProvider {
	private User user;
	/**
	 * The same list object is kept for the whole life of the provider, and only its contents
	 * change, so anything holding the reference from getList sees new data.
	 */
	List<MonsterCollection> list = new ArrayList<MonsterCollection>();

	public CollectionProvider(BaseActionBarActivity activity, User user) {
		super(activity);
		this.user = user;
	}

	@Override
	public List<MonsterCollection> getList() {
		return list;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		// A new dialog is made on each fetch and belongs to that request's handler.
		final LoadingDialog dialog = new LoadingDialog(getParentActivity());
		RequestTask<Object, MonsterCollectionListResponse> task = RequestFactory.collection(new ResponseHandler<MonsterCollectionListResponse>(getParentActivity()) {
			@Override
			protected void onComplete(MonsterCollectionListResponse responseData) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Replaces the list rather than adding to it, so fetching again does not duplicate
				// entries.
				list.clear();
				list.addAll(responseData.getCollections());
				// This triggers CollectionFragment.onUpdate, where the automatic jump to a
				// monster's detail happens.
				CollectionProvider.this.onUpdate();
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
		}, user);
		RequestQueue.getInstance().execute(task);
	}
}
