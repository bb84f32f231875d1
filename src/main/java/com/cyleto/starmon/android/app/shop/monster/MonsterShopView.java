/*
 * Two-tab shop container that places the buy and sell fragments in a pager, with tab labels and an
 * underline indicator. Tapping a label, or a call to onTabSelling or onTabBuying, moves the
 * indicator; onPageSelected then marks the matching label as selected. The view also relays
 * events: the buy fragment reports purchases and refreshes here, and they are forwarded to the
 * sell fragment that the pager adapter stored on creation. Until the sell page has been created,
 * forwarded calls do nothing.
 */
package com.cyleto.starmon.android.app.shop.monster;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.widget.UnderlinePageIndicator;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.ExtendedViewPager;

public class MonsterShopView extends BaseLayout<MonsterShopProvider>
		implements ViewPager.OnPageChangeListener, View.OnClickListener, MonsterShopBuyFragment.OnMonsterShopBuyListener,
		MonsterShopFragment.OnMonsterShopTabListener {

	private ExtendedViewPager viewpager;
	private UnderlinePageIndicator indicator;
	private MonsterShopBuyFragment.OnMonsterShopBuyListener onMonsterShopBuyListener;
	/**
	 * Its child fragment manager owns the pager's pages.
	 */
	private Fragment fragment;
	/**
	 * The starting page, handed to the indicator in onCreate.
	 */
	private int tabPosition;
	/**
	 * Indexed by TAB_BUY (0) and TAB_SELL (1).
	 */
	private TextView[] tvTab;

	public MonsterShopView(Fragment fragment, ViewGroup layoutContainer, int position) {
		super((BaseActionBarActivity) fragment.getActivity(), layoutContainer);
		this.fragment = fragment;
		this.tabPosition = position;
		setContentView(R.layout.monster_shop);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		viewpager = (ExtendedViewPager) findViewById(R.id.monster_shop_viewpager);
		viewpager.setAdapter(new MonsterShopPagerAdapter(fragment.getChildFragmentManager()));
		indicator = (UnderlinePageIndicator) findViewById(R.id.monster_shop_indicator);
		// The indicator is bound to the pager and starts on tabPosition, and page changes are
		// observed through the indicator.
		indicator.setViewPager(viewpager, tabPosition);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(this);

		tvTab = new TextView[2];
		tvTab[MonsterShopFragment.TAB_BUY] = (TextView) findViewById(R.id.monster_shop_tab_buy);
		tvTab[MonsterShopFragment.TAB_SELL] = (TextView) findViewById(R.id.monster_shop_tab_sell);

		for (TextView tab : tvTab) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// All labels are cleared first, then only the label whose index equals the position is
		// selected; for example position 1 selects the sell label.
		for (TextView tab : tvTab) {
			tab.setSelected(false);
		}
		for (int i = 0, size = tvTab.length; i < size; i++) {
			if (i == position) {
				tvTab[i].setSelected(true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.monster_shop_tab_buy:
				indicator.setCurrentItem(MonsterShopFragment.TAB_BUY);
				break;
			case R.id.monster_shop_tab_sell:
				indicator.setCurrentItem(MonsterShopFragment.TAB_SELL);
				break;
		}
	}

	@Override
	public void onRefresh() {
		if (onMonsterShopBuyListener != null) {
			onMonsterShopBuyListener.onRefresh();
		}
	}

	@Override
	public void onBuy(UserMonster userMonster) {
		if (onMonsterShopBuyListener != null) {
			onMonsterShopBuyListener.onBuy(userMonster);
		}
	}

	@Override
	public void onTabSelling() {
		indicator.setCurrentItem(MonsterShopFragment.TAB_SELL);
		onRefresh();
	}

	@Override
	public void onTabBuying() {
		indicator.setCurrentItem(MonsterShopFragment.TAB_BUY);
	}

	private class MonsterShopPagerAdapter extends FragmentPagerAdapter {

		public MonsterShopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than TAB_BUY yields the sell fragment.
			if (position == MonsterShopFragment.TAB_BUY) {
				MonsterShopBuyFragment fragment = new MonsterShopBuyFragment();
				fragment.setOnMonsterShopBuyListener(MonsterShopView.this);
				fragment.setOnMonsterShopTabListener(MonsterShopView.this);
				return fragment;
			} else {
				MonsterShopSellFragment fragment = new MonsterShopSellFragment();
				fragment.setOnMonsterShopTabListener(MonsterShopView.this);
				// Buy events from the buy tab are forwarded to the sell tab so it can reload
				onMonsterShopBuyListener = fragment;
				return fragment;
			}
		}

		@Override
		public int getCount() {
			// Two pages, matching the two tab labels.
			return 2;
		}
	}
}
