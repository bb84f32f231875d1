/*
 * Holds the shop's product list, filling it with all eight PaymentItem constants in declaration
 * order on each fetch.
 */
package com.cyleto.starmon.android.app.shop.play;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class PlayStoreProvider extends BaseDataProvider {
	private List<PaymentItem> list = new ArrayList<PaymentItem>();

	public PlayStoreProvider(BaseActionBarActivity activity) {
		super(activity);
	}
	
	@Override
	public List<PaymentItem> getList() {
		return list;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		// Clearing first keeps repeated fetches from duplicating entries, and the same list object
		// that getList returns is refilled rather than replaced.
		list.clear();
		list.add(PaymentItem.STAR_CANDY_100);
		list.add(PaymentItem.STAR_CANDY_500);
		list.add(PaymentItem.STAR_CANDY_1000);
		list.add(PaymentItem.STAR_CANDY_3000);
		list.add(PaymentItem.STAR_POWDER_6000);
		list.add(PaymentItem.STAR_POWDER_36000);
		list.add(PaymentItem.STAR_POWDER_72000);
		list.add(PaymentItem.STAR_POWDER_150000);
		// The inherited onUpdate is called only after all eight items are added.
		onUpdate();
	}
}
