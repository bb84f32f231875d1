/*
 * A ViewPager subclass that adds no behaviour: both constructors pass straight through, so it acts
 * exactly like ViewPager.
 */
package net.garleza.android.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the tab screens declare in their layouts.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
