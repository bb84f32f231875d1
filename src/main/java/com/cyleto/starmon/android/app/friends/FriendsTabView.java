/*
 * Builds the two-page friends tab: a pager whose adapter creates the friend list page and the
 * registration page, an underline indicator bound to the pager, and two tab labels. Tapping a
 * label moves the indicator to its page. The indicator reports page changes to onPageSelected,
 * which marks the matching label as selected. The pager uses the host fragment's child fragment
 * manager, so the pages are nested inside that fragment.
 */
package com.cyleto.starmon.android.app.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.widget.UnderlinePageIndicator;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.ExtendedViewPager;

public class FriendsTabView extends BaseLayout<FriendsTabProvider> implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private Fragment fragment;
    private ExtendedViewPager viewpager;
    private UnderlinePageIndicator indicator;
    private TextView[] tvTab;

    public FriendsTabView(BaseActionBarActivity activity, Fragment fragment, ViewGroup container) {
        super(activity, container);

        this.fragment = fragment;

        setContentView(R.layout.friends_tab);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        viewpager = (ExtendedViewPager) findViewById(R.id.friends_tab_viewpager);
        // The child fragment manager, not the activity's, keeps the pages nested in the host
        // fragment and tied to its lifecycle.
        viewpager.setAdapter(new FriendsTabAdapter(fragment.getChildFragmentManager()));

        indicator = (UnderlinePageIndicator) findViewById(R.id.friends_tab_indicator);
        // The pager starts on page 0.
        indicator.setViewPager(viewpager, 0);
        indicator.setFades(false);
        indicator.setOnPageChangeListener(this);

        // Each array index equals a page position (0 is the collected tab, 1 the ranking tab), and
        // both onPageSelected and onClick rely on that.
        this.tvTab = new TextView[2];
        this.tvTab[0] = (TextView) findViewById(R.id.friends_tab_collected);
        tvTab[1] = (TextView) findViewById(R.id.friends_tab_ranking);
        for (TextView tab : this.tvTab) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears every label, then selects the one whose index equals position. For position 1
        // only tvTab[1] ends up selected, and a position outside 0..1 leaves none selected.
        for (TextView tab : this.tvTab) {
            tab.setSelected(false);
        }
        for (int i = 0, count = this.tvTab.length; i < count; i++) {
            if (i == position) {
                this.tvTab[i].setSelected(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class FriendsTabAdapter extends FragmentPagerAdapter {

        public FriendsTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // This must match the length of tvTab and the branches in getItem.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            StarMonFragment fragment;
            // Every position other than 0 gives the registration page.
            if (position == 0) {
                fragment = new FriendsFragment();
            } else {
                fragment = new FriendsRegistFragment();
            }
            // Each page receives the host fragment's arguments.
            fragment.setArguments(FriendsTabView.this.fragment.getArguments());
            return fragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friends_tab_collected:
                indicator.setCurrentItem(0);
                break;
            case R.id.friends_tab_ranking:
                indicator.setCurrentItem(1);
                break;
        }
    }
}
