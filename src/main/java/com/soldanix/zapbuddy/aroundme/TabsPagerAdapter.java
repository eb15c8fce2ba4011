/*
 * Backs a fragment pager with a list of fragments and a parallel list of titles, both filled
 * through addFragment. A page position indexes both lists, so they stay the same length and order.
 */
package com.soldanix.zapbuddy.aroundme;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adds a tab with the given title.
     */
    public void addFragment(Fragment fragment, String title) {
        // Appends at the same index in both lists. If pages are added after the pager is shown,
        // notifyDataSetChanged must be called.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default reports every page as unchanged, so existing pages are not
        // recreated.
        return super.getItemPosition(object);
    }

}
