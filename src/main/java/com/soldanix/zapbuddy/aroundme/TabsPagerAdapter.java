package com.soldanix.zapbuddy.aroundme;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.n;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments and titles lists grow together in addFragment, so a single position indexes both
 * the page and its title.
 */
public class TabsPagerAdapter extends n {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }


    @Override
    public int b() {
        return fragments.size();
    }

    /**
     * Adds a tab with the given title.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

}
