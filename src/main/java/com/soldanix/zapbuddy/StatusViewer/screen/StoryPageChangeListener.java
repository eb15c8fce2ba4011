package com.soldanix.zapbuddy.StatusViewer.screen;

import androidx.viewpager.widget.ViewPager;

/**
 * Reports the page the pager moved to (onPageChanged) and, once its scroll has come to rest on
 * that page, onPageSettled.
 */
public abstract class StoryPageChangeListener implements ViewPager.OnPageChangeListener {

    private boolean pageChanged;

    public void onPageChanged(int position) {
        pageChanged = true;
    }

    public abstract void onPageSettled();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        onPageChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pageChanged) {
            pageChanged = false;
            onPageSettled();
        }
    }
}
