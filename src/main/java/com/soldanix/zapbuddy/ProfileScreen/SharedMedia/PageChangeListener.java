/*
 * Turns ViewPager selection changes into deselection callbacks: onPageSelected remembers the last
 * selected position and reports the previous one to the abstract onPageDeselected.
 */
package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import androidx.viewpager.widget.ViewPager;

public abstract class PageChangeListener implements ViewPager.OnPageChangeListener {


    private Integer lastPosition = null;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // There is no callback on the first selection or when the same page is selected again;
        // selecting 0 and then 2 calls onPageDeselected(0).
        if (lastPosition != null && lastPosition != position) {
            onPageDeselected(lastPosition);
        }
        lastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public abstract void onPageDeselected(int position);

}
