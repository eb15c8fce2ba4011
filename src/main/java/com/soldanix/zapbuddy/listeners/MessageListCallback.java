package com.soldanix.zapbuddy.listeners;

import com.soldanix.zapbuddy.model.PushMessage;

import java.util.ArrayList;

/**
 * Delivers the push messages that StatusSyncHandler handled, in one call.
 */
public interface MessageListCallback {
    void onMessagesReady(ArrayList<PushMessage> pushMessages);
}
