/*
 * Turns ViewPager page-change events into one abstract callback. onPageScrolled passes on only its
 * position, so onChangedPagePosition fires again and again while a scroll is in progress. Page
 * selection and scroll-state events are ignored.
 */
package com.quaralia.halipratik.interfaces;

import androidx.viewpager.widget.ViewPager;

public abstract class ChangePageListener
        implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        onChangedPagePosition(position);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public abstract void onChangedPagePosition(int position);
}
