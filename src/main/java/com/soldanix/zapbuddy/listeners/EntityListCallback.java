package com.soldanix.zapbuddy.listeners;

import com.soldanix.zapbuddy.model.Story;

import java.util.ArrayList;

/**
 * Delivers the stories that MessageSyncManager stored, in one call.
 */
public interface EntityListCallback {
    void onEntitiesReady(ArrayList<Story> entities);
}
