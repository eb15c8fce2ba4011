/*
 * Pairs a message time with the contact named by the JSON object's userNumber, looking that
 * contact up in the given Realm and creating one when the lookup returns null.
 */
package com.soldanix.zapbuddy.model;

import app.model.Contact2;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessage {
    private String msgTime;
    private Contact2 user;

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public Contact2 getUser() {
        return user;
    }

    /**
     * realm must be open and not already inside a transaction, since beginTransaction is called on
     * it when the user is missing.
     */
    public UserMessage(JSONObject msg, Realm realm) throws JSONException {

        String user_number = msg.getString("userNumber");
        String mTime = msg.getString("msgTime");

        Contact2 user = Contact2.findByNumber(user_number, realm);

        if (user == null) {
            // create the unknown user inside a transaction
            realm.beginTransaction();
            user = Contact2.getOrCreateUser(user_number, realm);
            realm.commitTransaction();
        }

        this.setMsgTime(mTime);
        this.user = user;

    }
}
