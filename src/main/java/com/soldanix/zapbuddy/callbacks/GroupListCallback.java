/*
 * Receives a list of StatusModel objects through its one method, onGroups.
 */
package com.soldanix.zapbuddy.callbacks;

import com.soldanix.zapbuddy.model.StatusModel;

import java.util.ArrayList;

public interface GroupListCallback {
    void onGroups(ArrayList<StatusModel> groups);
}
