/*
 * Callbacks through which the story list reports taps on its add, more and story rows.
 */
package com.soldanix.zapbuddy.status;

public interface StoryListener {
    void onAddStatusClicked();
    void onMoreClicked();
    void onStoryClicked(StorySectionAdapter sectionAdapter, int position);
}
