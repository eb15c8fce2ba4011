package com.soldanix.zapbuddy.ProfileScreen.CustomNotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;

import app.model.Contact2;
import app.model.Group;

/**
 * The custom notification settings of one user's chat or one group's chat. For now it shows
 * which chat it is for (the settings themselves are a later issue).
 */
public class CustomNotification extends AppCompatActivity {

    public static final String EXTRA_USER_NUMBER = "userNumber";
    public static final String EXTRA_GROUP_ID = "groupId";

    /** The settings of the chat with the user whose phone number is given. */
    public static void startForUser(Context context, String userNumber) {
        Intent intent = new Intent(context, CustomNotification.class);
        intent.putExtra(EXTRA_USER_NUMBER, userNumber);
        context.startActivity(intent);
    }

    /** The settings of the group's chat. */
    public static void startForGroup(Context context, String groupId) {
        Intent intent = new Intent(context, CustomNotification.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.CustomNotification_title, chatName()));
    }

    private String chatName() {
        String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        if (!TextUtils.isEmpty(groupId)) {
            Group group = Group.findGroup(groupId, null);
            return group != null ? group.getGroupName() : groupId;
        }
        String userNumber = getIntent().getStringExtra(EXTRA_USER_NUMBER);
        Contact2 contact = Contact2.findByNumber(userNumber, null);
        return contact != null && !TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName() : userNumber;
    }
}
