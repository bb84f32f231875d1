/*
 * Supplies the user's item list for a monster detail screen and sends item-use requests for the
 * monster carried by the launching intent. onFetch first calls onUpdate with whatever the list
 * already holds. It then fills the list either from a static cache shared by all instances or from
 * a server request. A non-empty server result is copied into that cache. onFetchForce drops the
 * cache so that the next fetch goes back to the server.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.content.Intent;

import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.UserItem;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.response.UserItemListResponse;
import com.cyleto.starmon.android.model.response.UserMonsterUpdateResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class MonsterItemlProvider extends BaseDataProvider {
	List<UserItem> list = new ArrayList<UserItem>();

	/**
	 * Static, so it outlives any single provider; null means nothing is cached. It stays null
	 * after an empty response, so an empty result is requested again on every fetch.
	 */
	public static List<UserItem> cachedItems;

	private UserMonster userMonster;

	public MonsterItemlProvider(BaseActionBarActivity activity) {
		super(activity);
		Intent intent = getParentActivity().getIntent();
		// The launching intent must carry extras holding the monster under this key, or this line
		// throws.
		userMonster = (UserMonster) intent.getExtras().getSerializable(StringKeySet.userMonster);
	}

	@Override
	public List<UserItem> getList() {
		return list;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		// Listeners see the current list contents at once, before the request has returned.
		onUpdate();
		if (cachedItems == null) {
			ResponseHandler<UserItemListResponse> handler = new ResponseHandler<UserItemListResponse>(getParentActivity()) {
				@Override
				protected void onComplete(UserItemListResponse responseData) {
					list.clear();
					list.addAll(responseData.getItems());
					onUpdate();

					if (list.size() > 0) {
						// The cache is a separate list, so later list.clear() calls leave it
						// intact.
						cachedItems = new ArrayList<UserItem>();
						cachedItems.addAll(list);
					}
				}
			};

			RequestTask task = RequestFactory.items(handler);
			RequestQueue.getInstance().execute(task);
		} else {
			list.clear();
			list.addAll(cachedItems);
			onUpdate();
		}
	}

	public void onFetchForce() {
		// With the cache null, onFetch takes the request branch even when items were cached
		// before.
		cachedItems = null;
		onFetch();
	}

	/**
	 * The result goes only to the caller's handler; this provider's list is not refreshed here.
	 */
	public void useItem(ResponseHandler<UserMonsterUpdateResponse> handler, UserItem item) {
		RequestTask task = RequestFactory.itemUse(handler, userMonster, item);
		RequestQueue.getInstance().execute(task);
	}
}
