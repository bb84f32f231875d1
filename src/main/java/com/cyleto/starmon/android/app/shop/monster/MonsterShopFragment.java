/*
 * Hosts the monster shop screen, building a MonsterShopView on the starting tab and an empty
 * MonsterShopProvider. onProcessArguments reads "tabPosition" from the arguments, falling back to
 * TAB_BUY when the key or the whole bundle is missing. onCreateLayout hands the view whatever
 * tabPosition holds when it runs; the field starts at 0, which equals TAB_BUY.
 */
package com.cyleto.starmon.android.app.shop.monster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;

import net.garleza.android.lib.app.BaseApplication;

public class MonsterShopFragment extends StarMonFragment<MonsterShopProvider, MonsterShopView> {

	/**
	 * Tab indexes double as pager positions and as indexes into the view's tab labels.
	 */
	public static final int TAB_BUY = 0, TAB_SELL = 1;
	private int tabPosition;

	/**
	 * Implemented by MonsterShopView to switch the visible page.
	 */
	public interface OnMonsterShopTabListener {
		void onTabSelling();

		void onTabBuying();
	}

	@Override
	public String getFragmentTag() {
		// The tag is the localized shop title string.
		return BaseApplication.getBaseApplicationContext().getString(R.string.starmon_shop);
	}

	@Override
	protected MonsterShopView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container,
											 @Nullable Bundle savedInstanceState) {
		return new MonsterShopView(this, container, tabPosition);
	}

	@Override
	protected MonsterShopProvider onCreateProvider() {
		return new MonsterShopProvider(getActionBarActivity());
	}

	@Override
	protected void onProcessArguments(Bundle arguments) {
		super.onProcessArguments(arguments);
		if (arguments != null) {
			tabPosition = arguments.getInt("tabPosition", TAB_BUY);
		} else {
			tabPosition = TAB_BUY;
		}
	}
}
