package com.soldanix.zapbuddy.listeners;

import com.soldanix.zapbuddy.model.StatusUpdate;

import java.util.ArrayList;

/**
 * Delivers the status updates that UpdateSyncManager stored, in one call.
 */
public interface RecordListCallback {
    void onRecordsReady(ArrayList<StatusUpdate> records);
}
