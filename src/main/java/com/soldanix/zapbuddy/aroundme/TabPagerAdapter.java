/*
 * Feeds a FragmentPagerAdapter from two parallel lists, where addFragment appends a fragment and
 * its tab title together and the paging callbacks read both by position.
 */
package com.soldanix.zapbuddy.aroundme;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Index i holds the title of the fragment at index i in fragments.
     */
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // The base PagerAdapter reports POSITION_UNCHANGED by default, so existing pages are kept.
        return super.getItemPosition(object);
    }

    /**
     * Replaces an existing title only, so the index must be below getCount().
     */
    public void setTitle(int index, String title) {
        this.titles.set(index, title);
    }
}
