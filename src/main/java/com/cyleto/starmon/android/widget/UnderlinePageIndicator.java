/*
 * Mirrors the pager's page and scroll fraction in its own fields, updated from the pager's
 * callbacks, and draws one rectangle from them on each invalidate. setViewPager must come first,
 * because setCurrentItem writes to the pager and onDraw draws nothing without it. The indicator
 * updates its fields before handing each event to the caller's listener, and the last scroll state
 * decides both whether a fading line is drawn and whether onPageSelected moves it.
 */
package com.cyleto.starmon.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a line under the current page of a ViewPager: the view's width divided by the page count,
 * following the pager while it scrolls. Page events of the pager are passed on to the listener
 * set with setOnPageChangeListener. With fades on, the line shows only while the pager moves.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean fades;
    /**
     * Starts idle, so a fading indicator draws nothing until the pager first moves.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int currentPage;
    /**
     * How far the view has moved from currentPage towards the next page, from 0 up to but not
     * including 1, as the pager reports it.
     */
    private float positionOffset;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // With no pages there is nothing to divide the width by, and a fading line stays hidden
        // whenever the pager is at rest.
        if (count == 0 || (fades && scrollState == ViewPager.SCROLL_STATE_IDLE)) {
            return;
        }

        // Example: 300 px wide with 10 px padding each side and 4 pages gives 70 px per page; at
        // currentPage 1 and offset 0.5 the line runs from 10 + 70 * 1.5 = 115 to 185.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Throws a NullPointerException if setViewPager was never called, since viewPager is still
        // null.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // The pager keeps a single listener set this way, so any listener it had before is
        // replaced by this indicator.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();

        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is still moving, onPageScrolled keeps the line in place.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
        }

        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        invalidate();

        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
