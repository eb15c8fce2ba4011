package com.soldanix.zapbuddy.bluetooth;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import app.model.Message;
import app.model.ChatThread;
import app.model.Contact2;
import app.model.Draft;
import app.model.Group;
import app.model.UserProfile;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Applies incoming update JSON to Realm and notifies listeners. Outgoing updates go to
 * MessageService, or are stored as drafts when the service cannot be started.
 */
public class UpdateProcessor {

    private static final String TAG = "o";
    private static UpdateProcessor instance;
    public HashSet<MessageListCallback> listeners;

    /**
     * Lazily created on first use. The listener set is created together with the instance.
     */
    public static UpdateProcessor getInstance() {
        if (instance == null) {
            instance = new UpdateProcessor();
            instance.listeners = new HashSet<>();
        }
        return instance;
    }

    /**
     * Orders by getMsgTime ascending. A pair where either time is null compares equal, and
     * Collections.sort is stable, so such entries keep their parse order.
     */
    private ArrayList<UpdateModel> sortByName(ArrayList<UpdateModel> updateModels) {
        Collections.sort(updateModels, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) { return compareTimes((UpdateModel) o1, (UpdateModel) o2); }
            public int compareTimes(UpdateModel model1, UpdateModel model2) {
                return (model1.getMsgTime() != null && model2.getMsgTime() != null) ? model1.getMsgTime().compareTo(model2.getMsgTime()) : 0;
            }
        });
        return updateModels;
    }

    /**
     * No exception leaves this method. Parse or apply failures are printed and the batch is
     * dropped.
     */
    public void processUpdates(JSONArray jsonArray) throws JSONException {

        try {
            Log.d(TAG, parseUpdates(jsonArray).toString());
            final ArrayList<UpdateModel> updates = sortByName(parseUpdates(jsonArray));

            try {
                // Delete statuses go out before the transaction is even scheduled, so they are
                // sent whether or not the Realm writes succeed.
                deleteStatusMessages(updates);
                applyUpdates(updates);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    private void applyUpdates(final ArrayList<UpdateModel> updates) {

        // Runs off the calling thread. An exception thrown inside execute cancels the whole
        // transaction, so no update in the batch is saved and listeners are not called.
        Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                for (UpdateModel upModel : updates) {

                    // Beware of this code. Overhead of DB access.
                    if (Contact2.findByNumber(upModel.getUserId(), realm) == null) {
                        Contact2.fromNumber(upModel.getUserId(), realm);
                    }

                    ProtocolCodes.UpdateType updateType = ProtocolCodes.UpdateType.fromInt(upModel.getUpdateType());
                    // Types without a case do nothing. Each remove/set pair shares one handler, so
                    // a removal writes whatever image or location the update carries.
                    switch (updateType) {
                        case MTSUpdateLocation:
                            updateCustomLocation(upModel, realm); break;
                        case MTSUpdateImage:
                            updateImage(upModel, realm); break;
                        case MTSUpdateBlock:
                            blockContact(upModel, realm); break;
                        case MTSUpdateUnblock:
                            unblockContact(upModel, realm); break;
                        case MTSUpdateRemoveCustomImage:
                            removeCustomImage(upModel, realm); break;
                        case MTSUpdateRemoveFriendsImage:
                        case MTSUpdateFriendsImage:
                            updateFriendsImage(upModel, realm); break;
                        case MTSUpdateRemoveFriendsLocation:
                        case MTSUpdateFriendsLocation:
                            updateFriendsLocation(upModel, realm); break;
                        case MTSUpdateName:
                            updateName(upModel, realm); break;
                        case MTSUpdateRemoveCustomLocation:
                            removeCustomLocation(upModel, realm); break;
                        case MTSUpdateStatus:
                            updateStatus(upModel, realm); break;
                        case MTSUpdateFriendsName:
                            updateFriendsName(upModel, realm); break;
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Successful. Notify listeners.
                for (MessageListCallback messageListCallback : listeners) {
                    // Listeners get the same list, including any receiverIds entries the handlers
                    // removed.
                    messageListCallback.onMessages(updates);
                }
            }
        });
    }

    private void updateImage(UpdateModel upModel, Realm realm) {

        if (upModel.isGroupMsg()) {
            updateGroupImage(upModel, realm);
        } else {
            updateCustomImage(upModel, realm);
        }
    }

    private void updateFriendsName(UpdateModel upModel, Realm realm) {
        updateFriendsFields(upModel, realm);
    }

    private void updateName(UpdateModel upModel, Realm realm) {

        if (upModel.isGroupMsg()) {
            updateGroupName(upModel, realm);
        } else {
            updateFriendsFields(upModel, realm);
        }
    }

    /**
     * Unlike name and status, this is not skipped for muted contacts.
     */
    private void updateFriendsLocation(UpdateModel upModel, Realm realm) {

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", upModel.getUserId()).findFirst();

        if (contact2 == null) { return; }

        contact2.setAbout(upModel.getUpdate());
        realm.insertOrUpdate(contact2);
    }

    private void updateFriendsImage(UpdateModel upModel, Realm realm) {

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", upModel.getUserId()).findFirst();

        if (contact2 == null) { return; }

        contact2.setPassword(upModel.getImageURL());
        contact2.setPhoto(upModel.getImageThumbnailURL());
        realm.insertOrUpdate(contact2);
    }

    private void updateFriendsFields(UpdateModel upModel, Realm realm) {

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", upModel.getUserId()).findFirst();

        if (contact2 == null) { return; }
        // The own name is shown from the slot sign-up fills (getDecodedStatus); "You" stays.
        if (contact2.isMe()) { contact2.setStatusEncoded(upModel.getUserName()); realm.insertOrUpdate(contact2); return; }
        // Muted contacts keep their current display name.
        if (contact2.isMuted()) { return; }

        contact2.setDisplayName(DialogUtils.decode(upModel.getUserName()));
        realm.insertOrUpdate(contact2);
    }

    private void updateStatus(UpdateModel upModel, Realm realm) {

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", upModel.getUserId()).findFirst();

        if (contact2 == null) { return; }
        // Muted contacts keep their current status.
        if (contact2.isMuted()) { return; }

        contact2.setUserStatus(upModel.getUserStatus());
        realm.insertOrUpdate(contact2);
    }

    private void removeCustomImage(UpdateModel upModel, Realm realm) {

        String peerId = upModel.getUserId();

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", peerId).findFirst();

        if (contact2 == null) { return; }

        if(contact2.isMe()){
            // The update must list at least one receiver id besides the peer. Otherwise get(0)
            // throws and the transaction is cancelled.
            upModel.getReceiverIds().remove(peerId);
            UserProfile.clearLocation(upModel.getReceiverIds().get(0), realm);
        }else {
            contact2.setPassword(upModel.getImageURL());
            contact2.setPhoto(upModel.getImageThumbnailURL());
        }

        realm.insertOrUpdate(contact2);
    }

    private void removeCustomLocation(UpdateModel upModel, Realm realm) {

        String peerId = upModel.getUserId();

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", peerId).findFirst();

        if (contact2 == null) { return; }

        if(contact2.isMe()){
            upModel.getReceiverIds().remove(peerId);
            UserProfile.clearProfileImage(upModel.getReceiverIds().get(0), realm);
        }else {
            contact2.setAbout(upModel.getUpdate());
        }
        realm.insertOrUpdate(contact2);
    }

    private void updateCustomImage(UpdateModel upModel, Realm realm) {

        String peerId = upModel.getUserId();

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", peerId).findFirst();

        if (contact2 == null) { return; }
        // Muted contacts ignore image changes entirely.
        if (contact2.isMuted()) { return; }

        if(contact2.isMe()){
            // Pinned contacts have several slots: image1 goes to the *1 fields, image2 to the
            // plain fields and image3 to the *3 fields. Any other type writes the contact back
            // unchanged.
            if (upModel.getImageType().equalsIgnoreCase("image1")){
                contact2.setImageUrl1(upModel.getImageURL());
                contact2.setPhoto1(upModel.getImageThumbnailURL());
            } else if (upModel.getImageType().equalsIgnoreCase("image2")){
                contact2.setPassword(upModel.getImageURL());
                contact2.setPhoto(upModel.getImageThumbnailURL());
            } else if (upModel.getImageType().equalsIgnoreCase("image3")){
                contact2.setImageUrl3(upModel.getImageURL());
                contact2.setPhoto3(upModel.getImageThumbnailURL());
            }else if (upModel.getImageType().equalsIgnoreCase("image4")){
                // we're targeting it to user profile. IGNORE Peer in this case and remove it from Ids
                upModel.getReceiverIds().remove(peerId);
                // get(0) needs a receiver id other than the peer. With none it throws and cancels
                // the transaction.
                UserProfile.saveProfile(upModel.getReceiverIds().get(0), upModel.getImageURL(), upModel.getImageThumbnailURL(), "", true, realm);
            }
        }else {
            contact2.setPassword(upModel.getImageURL());
            contact2.setPhoto(upModel.getImageThumbnailURL());
        }

        realm.insertOrUpdate(contact2);
    }

    private void updateCustomLocation(UpdateModel upModel, Realm realm) {

        String peerId = upModel.getUserId();

        Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", peerId).findFirst();

        if (contact2 == null) { return; }

        if(contact2.isMe()){
            if (upModel.getLocationType().equalsIgnoreCase("l1")){
                contact2.setLocation1(upModel.getUpdate());
            } else if (upModel.getLocationType().equalsIgnoreCase("l2")){
                contact2.setAbout(upModel.getUpdate());
            } else if (upModel.getLocationType().equalsIgnoreCase("l3")){
                contact2.setLocation3(upModel.getUpdate());
            }
            // This is a separate if, but a type equal to l1–l3 cannot also equal l4, so at most
            // one branch applies.
            if (upModel.getLocationType().equalsIgnoreCase("l4")){
                // we're targeting it to user profile. IGNORE Peer in this case and remove it from Ids
                upModel.getReceiverIds().remove(peerId);
                UserProfile.saveProfile(upModel.getReceiverIds().get(0), "", "", upModel.getUpdate(), false, realm);
            }
        }else {
            contact2.setAbout(upModel.getUpdate());
        }

        realm.insertOrUpdate(contact2);
    }

    private void blockContact(UpdateModel upModel, Realm realm) {

        Contact2 contactUpdate = realm.where(Contact2.class).equalTo("userNumber", upModel.getUserId()).findFirst();

        if (contactUpdate == null) { return; }

        if (contactUpdate.isMe()) {

            // Removes the entry equal to this contact's photo value. The first id left then picks
            // the contact to block.
            upModel.getReceiverIds().remove(contactUpdate.getPhoto());
            String ch2Id = upModel.getReceiverIds().get(0);

            Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", ch2Id).findFirst();

            if (contact2 != null) {
                contact2.setMuted(true);
                realm.insertOrUpdate(contact2);
                // clear
                UserProfile.clearLocation(contact2.getPhoto(), realm);
                UserProfile.clearProfileImage(contact2.getPhoto(), realm);
                AppLockManager.getInstance().refreshContact(contact2.getPhoto());
            } else {
                // If no contact has that number, nothing is written.
                return;
            }

        }else {
            // For a non-pinned contact a block refreshes image and location only. The blocked flag
            // is not set.
            contactUpdate.setPassword(upModel.getImageURL());
            contactUpdate.setPhoto(upModel.getImageThumbnailURL());
            contactUpdate.setAbout(upModel.getUpdate());
            AppLockManager.getInstance().refreshContact(contactUpdate.getPhoto());
        }

        realm.insertOrUpdate(contactUpdate);
    }

    private void unblockContact(UpdateModel upModel, Realm realm) {

        Contact2 contactUpdate = realm.where(Contact2.class).equalTo("userNumber", upModel.getUserId()).findFirst();

        if (contactUpdate == null) { return; }

        if (contactUpdate.isMe()) {

            upModel.getReceiverIds().remove(contactUpdate.getPhoto());
            String ch2Id = upModel.getReceiverIds().get(0);

            Contact2 contact2 = realm.where(Contact2.class).equalTo("userNumber", ch2Id).findFirst();

            if (contact2 != null) {
                contact2.setMuted(false);
                realm.insertOrUpdate(contact2);
            } else {
                return;
            }

        }else {
            // Unblocking a non-pinned contact refreshes all profile fields from the update. The
            // blocked flag is not touched.
            contactUpdate.setPassword(upModel.getImageURL());
            contactUpdate.setPhoto(upModel.getImageThumbnailURL());
            contactUpdate.setAbout(upModel.getUpdate());
            contactUpdate.setUserStatus(upModel.getUserStatus());
            contactUpdate.setDisplayName(DialogUtils.decode(upModel.getUserName()));
        }

        realm.insertOrUpdate(contactUpdate);
    }

    private void updateGroupName(UpdateModel upModel, Realm realm) {

        Group group = realm.where(Group.class).equalTo("groupId", upModel.getGroupId()).findFirst();

        if (group == null) { return; }

        // The rename is saved first. Then a chat message built from the update is upserted into
        // the group's thread.
        group.setGroupName(upModel.getUpdate());
        realm.insertOrUpdate(group);

        // save updated message ?
        Message chatMessage = new Message().createFromGroupUpdate(upModel, realm);
        ChatThread.upsertThreadDeferred("", "", upModel.getGroupId(), chatMessage, realm);
    }

    private void updateGroupImage(UpdateModel upModel, Realm realm) {

        Group group = realm.where(Group.class).equalTo("groupId", upModel.getGroupId()).findFirst();

        if (group == null) { return; }

        // The group subject holds the full image URL and the icon holds the thumbnail.
        group.setGroupSubject(upModel.getImageURL());
        group.setGroupIcon(upModel.getImageThumbnailURL());
        realm.insertOrUpdate(group);

        // save updated message ?
        Message chatMessage = new Message().createFromGroupUpdate(upModel, realm);
        ChatThread.upsertThreadDeferred("", "", upModel.getGroupId(), chatMessage, realm);
    }

    /**
     * Keeps only non-group updates, in their original order.
     */
    public static ArrayList<UpdateModel> filterContacts(ArrayList<UpdateModel> fromTotalModels) {
        ArrayList<UpdateModel> filtered = new ArrayList<>();
        for (UpdateModel updt : fromTotalModels) {
            if (!updt.isGroupMsg()) filtered.add(updt);
        }
        return filtered;
    }

    /**
     * Keeps only group updates, in their original order.
     */
    public static ArrayList<UpdateModel> filterGroups(ArrayList<UpdateModel> fromTotalModels) {
        ArrayList<UpdateModel> filtered = new ArrayList<>();
        for (UpdateModel updt : fromTotalModels) {
            if (updt.isGroupMsg()) filtered.add(updt);
        }
        return filtered;
    }

    private void deleteStatusMessages(final ArrayList<UpdateModel> updates) {

        ArrayList<StatusModel> delStatusModels = new ArrayList<>();

        for (UpdateModel update : updates) {
            // Updates without an id get no delete status. The id is passed for both id arguments.
            if (update.getUpdateId() != null) {
                // Pass 'updateId' to send, and the group flag
                delStatusModels.add(StatusModel.createSelfStatus(ProtocolCodes.MessageStatus.MBMessageStatusUpdateDelete, update.getUpdateId(), update.getUpdateId(), update.isGroupMsg()));
            }
        }
        if (delStatusModels.isEmpty()) return;
        MessageStatusHandler.sendStatuses(delStatusModels, false);
    }

    private ArrayList<UpdateModel> parseUpdates(JSONArray updateJsonArray) throws JSONException {

        ArrayList<UpdateModel> updates = new ArrayList<>();

        // Stamps grow by the running index: for four items they are now, now+1, now+3, now+6.
        // Every stamp is distinct and increasing.
        long incr = DateFormatter.now().getTime();

        for (int index = 0; index < updateJsonArray.length(); index++) {
            incr = incr + index;
            updates.add(new UpdateModel(updateJsonArray.getJSONObject(index), incr));
        }

        return updates;
    }

    public static void dispatchUpdates(ArrayList<UpdateModel> updatesList, boolean doJsonCache) {

        // An empty list sends and caches nothing.
        if (updatesList.isEmpty()) return;
        String updatesJson = DialogUtils.toJsonString(updatesList);

        sendUpdateJson(updatesJson, doJsonCache);
    }

    public static void dispatchUpdate(UpdateModel updateMessage) {

        // Single updates are sent with doJsonCache false, so they are dropped when they cannot be
        // sent directly.
        if (updateMessage == null) return;
        ArrayList<UpdateModel> updates = new ArrayList<>();
        updates.add(updateMessage);
        String updatesJson = DialogUtils.toJsonString(updates);

        sendUpdateJson(updatesJson, false);
    }

    public static void sendUpdateJson(String updatesJson, boolean doJsonCache) {

        if (shouldSendDirectly()) {

            // Invoke SERVICE and pass off for transmission
            Intent msgServiceIntent = new Intent(MyApplication.getContext(), MessageService.class);
            msgServiceIntent.setAction("com.soldanix.zapbuddy.SEND_DATA_SOCKET");
            msgServiceIntent.putExtra("extra_is_update_json", true);
            msgServiceIntent.putExtra("extra_do_json_cache", doJsonCache);
            msgServiceIntent.putExtra("extra_json", updatesJson);
            // From Android O on, startService from the background throws IllegalStateException.
            // shouldSendDirectly guards this call.
            MyApplication.getContext().startService(msgServiceIntent);

        } else {

            // Store the updates locally instead of starting the service
            cacheUpdateJson(updatesJson, doJsonCache);
        }
    }

    private static boolean shouldSendDirectly() {

        // Background service limits start at Android O, so older versions always send directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {

            if (org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(AppEvents.BusEvent.class) != null) { return true; }

            if (DialogUtils.isInForeground()) { return true; }
        }
        return false;
    }

    private static void cacheUpdateJson(String updatesJson, boolean doJsonCache) {

        // Without doJsonCache the updates are dropped.
        if (!doJsonCache) { return; }

        ArrayList<UpdateModel> updateModels = parseUpdateJson(updatesJson);
        notifyUpdates(updateModels);
    }

    private static ArrayList<UpdateModel> parseUpdateJson(String updateJson) {

        ArrayList<UpdateModel> updateModels = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(updateJson);

            for (int index = 0; index < jsonArray.length(); index++) {
                UpdateModel updateModel = new UpdateModel();
                // A missing "updateId" throws. The catch below keeps the entries parsed before it
                // and drops the rest.
                updateModel.setUpdateId(jsonArray.getJSONObject(index).getString("updateId"));
                updateModel.setUpdate(jsonArray.getJSONObject(index).toString());
                updateModels.add(updateModel);
            }

        } catch (Exception e) { e.printStackTrace(); }

        return updateModels;
    }

    private static void notifyUpdates(final ArrayList<UpdateModel> updateModels) {

        Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                for (final UpdateModel updateModel : updateModels) {

                    // Each update is stored as a draft keyed by updateId, holding the whole JSON
                    // object as text.
                    Draft.saveDraftForContact(updateModel.getUpdateId(), updateModel.getUpdate(), realm);
                }
            }
        });
    }
}
