package com.soldanix.zapbuddy.aroundme;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;

import org.robolectric.shadows.ShadowLooper;

/** Starts the app from the launcher and selects a tab of its main screen, as a user would (tests' helper). */
final class TabsScreen {

    static final int FRIENDS = 0, CHATS = 1, CALLS = 2, AROUND_ME = 3;

    /** Returns the view of the selected tab's page. */
    static View openTab(int index) {
        Activity screen = LauncherRun.launch();
        assertTrue(screen instanceof TabsActivity);
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        tabs.getTabAt(index).select();
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private TabsScreen() {
    }
}
