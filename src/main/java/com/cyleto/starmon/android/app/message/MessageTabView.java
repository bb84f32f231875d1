/*
 * A two-page pager where page 0 holds the friend list and page 1 the message boxes, served by a
 * FragmentPagerAdapter on the hosting fragment's child fragment manager. Page changes come through
 * the indicator bound to the pager, and they mark the matching tab label as selected. Tapping a
 * label moves the indicator to its page. All wiring happens in onCreate, so indicator and tvTab
 * are null before it runs.
 */
package com.cyleto.starmon.android.app.message;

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
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.ExtendedViewPager;

public class MessageTabView extends BaseLayout<MessageTabProvider>
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Fragment fragment;
    private UnderlinePageIndicator indicator;
    private TextView tvTab[];

    public MessageTabView(BaseActionBarActivity activity, Fragment fragment, ViewGroup container) {
        super(activity, container);
        this.fragment = fragment;
        setContentView(R.layout.message_tab);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        ExtendedViewPager viewPager = (ExtendedViewPager)findViewById(R.id.message_tab_viewpager);
        // The child fragment manager is used because the pages are fragments nested inside the
        // hosting fragment.
        viewPager.setAdapter(new MessageTabAdapter(fragment.getChildFragmentManager()));
        indicator = (UnderlinePageIndicator) findViewById(R.id.message_tab_indicator);
        // The indicator starts on page 0, and page-change callbacks are registered on the
        // indicator rather than on the pager.
        indicator.setViewPager(viewPager, 0);
        indicator.setFades(false);
        indicator.setOnPageChangeListener(this);

        // Array order must match the adapter positions: index 0 is the friend tab and index 1 the
        // box tab.
        tvTab = new TextView[2];
        tvTab[0] = (TextView)findViewById(R.id.message_tab_friend);
        tvTab[1] = (TextView)findViewById(R.id.message_tab_box);

        for(TextView tv : tvTab){
            tv.setOnClickListener(this);
        }


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        // All labels are cleared first and then only the one at position is selected; a position
        // outside 0 to 1 leaves none selected.
        for(TextView tv : tvTab){
            tv.setSelected(false);
        }
        for(int i=0; i<tvTab.length; i++){
            if(i==position){
                tvTab[i].setSelected(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.message_tab_friend:
                indicator.setCurrentItem(0);
                break;
            case R.id.message_tab_box:
                indicator.setCurrentItem(1);
                break;

        }
    }

    private class MessageTabAdapter extends FragmentPagerAdapter{

        public MessageTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the length of tvTab.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 gives the friend list, and any other position gives the message box list.
            return position == 0 ?  new MessageFriendFragment() : new MessageBoxFragment();
        }
    }
}
