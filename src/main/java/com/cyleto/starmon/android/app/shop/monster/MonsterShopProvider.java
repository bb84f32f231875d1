/*
 * Data provider for the shop container: onFetch loads nothing and onClear returns false, while
 * each tab page brings its own provider.
 */
package com.cyleto.starmon.android.app.shop.monster;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class MonsterShopProvider extends BaseDataProvider {

	public MonsterShopProvider(BaseActionBarActivity parentActivity) {
		super(parentActivity);
	}

	@Override
	public void onFetch() {

	}

	@Override
	public boolean onClear() {
		return false;
	}
}
