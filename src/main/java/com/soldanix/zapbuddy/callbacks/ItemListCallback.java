/*
 * Receives a list of ChatMessage objects through its one method, onItems.
 */
package com.soldanix.zapbuddy.callbacks;

import com.soldanix.zapbuddy.model.ChatMessage;

import java.util.ArrayList;

public interface ItemListCallback {
    void onItems(ArrayList<ChatMessage> items);
}
