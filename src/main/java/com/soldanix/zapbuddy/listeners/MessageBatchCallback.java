package com.soldanix.zapbuddy.listeners;

import com.soldanix.zapbuddy.model.PushMessage;

import java.util.ArrayList;

/**
 * Delivers the story statuses that StorySyncManager stored, in one call.
 */
public interface MessageBatchCallback {
    void onMessageBatchReady(ArrayList<PushMessage> messages);
}
