/*
 * Runs a four-page tutorial made of a pager of TutorialFragment pages, a row of four round
 * indicators and a button that moves forward. onCreate finds the views, attaches the adapter
 * through the owning fragment's child fragment manager and marks the first indicator as selected.
 * After that, onPageSelected recolors the indicators and switches the button label between next
 * and start. onClick advances one page, or on the last page finishes the hosting activity.
 */
package com.cyleto.starmon.android.app.tutorial;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.tutorial.detail.TutorialFragment;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.CircleImageView;
import net.garleza.android.lib.widget.ExtendedViewPager;

public class TutorialPagerView extends BaseLayout<TutorialPagerProvider> implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Sizes both the adapter and the indicator array; onCreate looks up exactly four indicator
     * ids, so changing this value means changing those lookups too.
     */
    private static final int PAGE_COUNT = 4;

    /**
     * Kept so onCreate can reach its child fragment manager, which owns the page fragments.
     */
    private Fragment fragment;
    private ExtendedViewPager pager;
    private TutorialPagerAdapter adapter;

    private CircleImageView[] ivIcon;

    private ColorDrawable defaultDrawable;
    private ColorDrawable selectedDrawable;

    private Button bNext;

    public TutorialPagerView(BaseActionBarActivity actionBarActivity, Fragment fragment, ViewGroup container) {
        super(actionBarActivity, container);
        this.fragment = fragment;
        setContentView(R.layout.tutorial_pager);
    }

    /**
     * Created once on first use, then shared by every unselected indicator; getSelectedDrawable
     * works the same way for the selected one.
     */
    private ColorDrawable getDefaultDrawable() {
        if (defaultDrawable == null)
            defaultDrawable = new ColorDrawable(BaseApplication.getBaseApplicationContext()
                    .getResources().getColor(R.color.text_hint));
        return defaultDrawable;
    }

    private ColorDrawable getSelectedDrawable() {
        if (selectedDrawable == null)
            selectedDrawable = new ColorDrawable(BaseApplication.getBaseApplicationContext()
                    .getResources().getColor(R.color.text_coral));

        return selectedDrawable;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tutorial_pager_b_next:

                int position = pager.getCurrentItem();

                // On the last index, which is the count minus one, the button finishes the
                // activity instead of advancing.
                if (position == (adapter.getCount() - 1)) {

                    getParentActivity().finish();

                } else {

                    // For example, from index 2 the next index is 3, which equals 4 - 1, so the
                    // label becomes start.
                    position += 1;

                    pager.setCurrentItem(position);

                    if (position == (adapter.getCount() - 1)) {
                        bNext.setText(R.string.start);
                    } else {
                        bNext.setText(R.string.next);
                    }
                }

                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        pager = (ExtendedViewPager) findViewById(R.id.tutorial_pager);

        // The pages are nested fragments, so they go through the fragment's child manager rather
        // than the activity's.
        adapter = new TutorialPagerAdapter(fragment.getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        ivIcon = new CircleImageView[PAGE_COUNT];

        ivIcon[0] = (CircleImageView) findViewById(R.id.tutorial_pager_iv_icon_1);
        ivIcon[1] = (CircleImageView) findViewById(R.id.tutorial_pager_iv_icon_2);
        ivIcon[2] = (CircleImageView) findViewById(R.id.tutorial_pager_iv_icon_3);
        ivIcon[3] = (CircleImageView) findViewById(R.id.tutorial_pager_iv_icon_4);

        // Index 0 starts as selected because the pager opens on its first page.
        for (int index = 0, count = ivIcon.length; index < count; index++) {
            if (index == 0) {
                ivIcon[index].setImageDrawable(getSelectedDrawable());
            } else {
                ivIcon[index].setImageDrawable(getDefaultDrawable());
            }
        }

        bNext = (Button) findViewById(R.id.tutorial_pager_b_next);
        bNext.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Skips all updates until onCreate has filled ivIcon, bNext and adapter.
        if (ivIcon != null) {
            for (int index = 0, count = ivIcon.length; index < count; index++) {
                if (index == position) {
                    ivIcon[index].setImageDrawable(getSelectedDrawable());
                } else {
                    ivIcon[index].setImageDrawable(getDefaultDrawable());
                }
            }

            // Uses the same last-index test as onClick, so swiping and pressing the button leave
            // the same label.
            if (position == (adapter.getCount() - 1)) {
                bNext.setText(R.string.start);
            } else {
                bNext.setText(R.string.next);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("position", position);

            TutorialFragment fragment = new TutorialFragment();
            fragment.setArguments(args);

            return fragment;
        }
    }
}
