/*
 * Supplies the sell tab with the user's monsters read from the local UserMonsterLog database, and
 * sends sell requests. onFetch empties the list, refills it from the database and calls onUpdate
 * to notify listeners. shopMonstersSell builds a request through RequestFactory and runs it on the
 * shared RequestQueue, and the result goes to the handler passed in.
 */
package com.cyleto.starmon.android.app.shop.monster;

import com.cyleto.starmon.android.app.monsters.MonstersProvider;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.response.ShopMonsterSellResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;

public class MonsterShopSellProvider extends MonstersProvider {

	public MonsterShopSellProvider(BaseActionBarActivity parentActivity, User user) {
		// The user must be non-null, since its id is read here.
		super(parentActivity, user.getUserId());
	}

	@Override
	public void onFetch() {
		// Clearing first keeps repeated fetches from duplicating entries.
		getList().clear();
		getList().addAll(UserMonsterLog.UserMonsterLogDAO.getUserMonsters());
		onUpdate();
	}

	public void shopMonstersSell(ResponseHandler<ShopMonsterSellResponse> responseHandler, UserMonster userMonster) {
		RequestTask requestTask = RequestFactory.shopMonstersSell(responseHandler, userMonster);
		RequestQueue.getInstance().execute(requestTask);
	}

	@Override
	public List<UserMonster> getList() {
		return super.getList();
	}
}
