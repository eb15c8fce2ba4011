/*
 * Receives a list of UpdateModel objects through its one method, onMessages.
 */
package com.soldanix.zapbuddy.callbacks;

import com.soldanix.zapbuddy.model.UpdateModel;

import java.util.ArrayList;

public interface MessageListCallback {
    void onMessages(ArrayList<UpdateModel> messages);
}
