package com.soldanix.zapbuddy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.Services.MessageService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.model.Contact2;
import io.realm.Realm;

/**
 * The server's side of the socket (tests' helper): what the app hands MessageService to send, the
 * same sent from the friend's phone, and a batch handed back to MessageService as its socket hands
 * a frame on.
 */
public final class SocketRelay {

    /** The batches handed to the socket service since the last call. */
    public static List<JSONArray> sent() throws JSONException {
        List<JSONArray> batches = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.soldanix.zapbuddy.SEND_DATA_SOCKET".equals(intent.getAction())) {
                batches.add(new JSONArray(intent.getStringExtra("extra_json")));
            }
        }
        return batches;
    }

    /**
     * Runs send on the friend's phone (the same store, the friend being its own user there) and
     * returns the batches it hands the socket; this phone is then as SignedUpUser leaves it.
     */
    public static List<JSONArray> sentByFriend(Runnable send) throws JSONException {
        SignedUpUser.store();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                Contact2.findByNumber(SignedUpUser.OWN_NUMBER, r).setIsMe(false);
                Contact2 friend = Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, r);
                friend.setIsMe(true);
                // What sign-up leaves on the friend's phone: its own name.
                friend.setStatusEncoded(DialogUtils.encode(SignedUpUser.FRIEND_NAME));
            });
            sent();
            send.run();
            ShadowLooper.idleMainLooper();
            List<JSONArray> batches = sent();
            realm.executeTransaction(Realm::deleteAll);
            SignedUpUser.store();
            return batches;
        }
    }

    /** The relay hands on each field the receiver reads, empty where the sender left it out. */
    public static JSONObject relayed(JSONObject sent, String... fields) throws JSONException {
        for (String field : fields) {
            if (!sent.has(field)) {
                sent.put(field, "");
            }
        }
        return sent;
    }

    /** Hands the batch to MessageService as its socket hands a frame on. */
    public static void deliver(JSONArray batch) {
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        ReflectionHelpers.callInstanceMethod(service.get(), "dispatchResponse",
                ReflectionHelpers.ClassParameter.from(String.class, batch.toString()));
        ShadowLooper.idleMainLooper();
        service.destroy();
    }

    private SocketRelay() {
    }
}
