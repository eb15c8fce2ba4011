/*
 * Supplies one story display fragment per contact in the list, passing it the page position, the
 * contact's user number, and the shared story id and single-story flag. findFragment lets callers
 * reach the fragment at a page.
 */
package com.soldanix.zapbuddy.StatusViewer.customview;

import app.model.Contact2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soldanix.zapbuddy.StatusViewer.screen.StoryDisplayFragment;

import java.util.ArrayList;

public final class StatusPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Contact2> statuses;
    private String storyId;
    private boolean singleStory;

    public StatusPagerAdapter(FragmentManager fm, ArrayList<Contact2> statuses, String storyId, boolean singleStory) {
        super(fm);
        this.statuses = statuses;
        this.singleStory = singleStory;
        this.storyId = storyId;
    }

    @Override
    public Fragment getItem(int position) {
        return StoryDisplayFragment.newInstance(position, statuses.get(position).getUserNumber(), storyId, singleStory);
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    /**
     * instantiateItem returns the fragment already attached at that position or creates one, and
     * finishUpdate commits any transaction that started; the finally block runs that commit even
     * when lookup throws, and a non-Fragment result becomes null.
     */
    public final Fragment findFragment(ViewPager viewPager, int position) {
        try {
            Object item = instantiateItem((ViewGroup) viewPager, position);
            if (!(item instanceof Fragment)) {
                item = null;
            }
            return (Fragment) item;
        } finally {
            finishUpdate((ViewGroup) viewPager);
        }
    }
}
