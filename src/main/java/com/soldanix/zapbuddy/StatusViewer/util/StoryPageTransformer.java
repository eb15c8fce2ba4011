package com.soldanix.zapbuddy.StatusViewer.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns story pages like the faces of a cube while one user's stories slide to the next.
 */
public class StoryPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setRotationY(0);
            return;
        }
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
