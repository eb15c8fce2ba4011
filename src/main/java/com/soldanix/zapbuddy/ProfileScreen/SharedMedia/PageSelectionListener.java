/*
 * Turns ViewPager selection events into one callback that reports the page being left.
 */
package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import androidx.viewpager.widget.ViewPager;

public abstract class PageSelectionListener implements ViewPager.OnPageChangeListener {
    /**
     * Null until the first selection, so the initial selection triggers no callback.
     */
    private Integer selectedPage = null;

    // Called with the index of the page that was selected before the change.
    public abstract void onPageChanged(int previousPageIndex);

    @Override
    public void onPageSelected(int newPageIndex) {
        // Reselecting the current page is ignored.
        if (selectedPage != null && selectedPage != newPageIndex) {
            onPageChanged(selectedPage);
        }

        selectedPage = newPageIndex;
    }

    @Override public void onPageScrolled(int i, float v, int i1) {}

    @Override public void onPageScrollStateChanged(int state) {}
}
