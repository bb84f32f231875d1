/*
 * Supplies no data of its own for the tab container. A fetch just tells the views to update
 * straight away.
 */
package com.cyleto.starmon.android.app.collection.detail;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class CollectionDetailTabProvider extends BaseDataProvider {

	public CollectionDetailTabProvider(BaseActionBarActivity actionBarActivity) {
		super(actionBarActivity);
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		onUpdate();
	}
}
