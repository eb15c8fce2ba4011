package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import android.support.v4.view.ViewPager;

/**
 * Turns position changes into a deselect callback for the page that was current before.
 */
public abstract class PageChangeListener implements ViewPager.f {


    /**
     * Null until the first position arrives, so the first page never gets a deselect.
     */
    private Integer lastPosition = null;

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void b(int position) {
        // lastPosition is unboxed for the comparison, so values are compared, not references.
        // Reporting the same position again deselects nothing.
        if (lastPosition != null && lastPosition != position) {
            onPageDeselected(lastPosition);
        }
        lastPosition = position;
    }

    @Override
    public void a(int state) {

    }

    public abstract void onPageDeselected(int position);

}
