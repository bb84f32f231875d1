/*
 * Lays out the two detail tabs: a pager holding a CollectionDetailFragment page and a
 * CollectionDetailRankFragment page, an underline indicator, and two text tabs. Tapping a tab
 * moves the indicator, and the indicator drives the pager. Page selection then marks the matching
 * tab text as selected. Both pages get the host fragment's arguments, so each reads the same
 * MonsterCollection.
 */
package com.cyleto.starmon.android.app.collection.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.widget.UnderlinePageIndicator;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseFragment;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.ExtendedViewPager;

public class CollectionDetailTabView extends BaseLayout<CollectionDetailTabProvider> implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Indexed by the TAB_ constants of CollectionDetailTabFragment, so each array index matches a
	 * page position.
	 */
	private TextView[] tvTab;
	private ExtendedViewPager viewpager;
	private UnderlinePageIndicator indicator;
	private Fragment fragment;
	private int tabPosition;

	public CollectionDetailTabView(BaseActionBarActivity actionBarActivity, Fragment fragment, ViewGroup container,
			int tabPosition) {
		super(actionBarActivity, container);
		// onCreate reads both fields to build the pager and set the starting page.
		this.fragment = fragment;
		this.tabPosition = tabPosition;
		setContentView(R.layout.monster_collection_detail_tab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.monster_collection_detail_tab_collected:
			indicator.setCurrentItem(CollectionDetailTabFragment.TAB_MONSTER);
			break;
		case R.id.monster_collection_detail_tab_ranking:
			indicator.setCurrentItem(CollectionDetailTabFragment.TAB_RANKING);
			break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		viewpager = (ExtendedViewPager) findViewById(R.id.monster_collection_detail_tab_viewpager);
		// The child fragment manager nests the pages under the host fragment rather than the
		// activity.
		viewpager.setAdapter(new MonsterCollectionDetailPagerAdapter(
				fragment.getChildFragmentManager()));

		indicator = (UnderlinePageIndicator) findViewById(R.id.monster_collection_detail_tab_indicator);
		// tabPosition picks the page shown first. Page change events come from the indicator,
		// which is attached to the pager.
		indicator.setViewPager(viewpager, tabPosition);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(this);

		tvTab = new TextView[2];
		tvTab[CollectionDetailTabFragment.TAB_MONSTER] = (TextView) findViewById(R.id.monster_collection_detail_tab_collected);
		tvTab[CollectionDetailTabFragment.TAB_RANKING] = (TextView) findViewById(R.id.monster_collection_detail_tab_ranking);

		for (TextView tv : tvTab) {
			tv.setOnClickListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// All tabs are cleared first so that only the tab at position stays selected. A position
		// outside 0–1 leaves none selected.
		for (TextView tv : tvTab) {
			tv.setSelected(false);
		}

		for (int i = 0, size = tvTab.length; i < size; i++) {
			if (i == position) {
				tvTab[i].setSelected(true);
			}
		}
	}

	private class MonsterCollectionDetailPagerAdapter extends FragmentPagerAdapter {

		public MonsterCollectionDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment df = null;
			// Position 0 is the detail page and any other position is the ranking page. getCount
			// limits positions to 0 and 1.
			if (position == CollectionDetailTabFragment.TAB_MONSTER) {
				df = new CollectionDetailFragment();
				df.setArguments(fragment.getArguments());
			} else {
				df = new CollectionDetailRankFragment();
				df.setArguments(fragment.getArguments());
			}
			return df;
		}
	}
}
