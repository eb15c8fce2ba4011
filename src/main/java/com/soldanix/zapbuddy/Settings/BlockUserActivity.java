package com.soldanix.zapbuddy.Settings;

import app.model.Contact2;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Blocked contacts, opened from SettingsActivity: lists the contacts whose muted flag is set
 * (the flag UpdateProcessor writes for a block update and the sync's friendStatus, read by isArchived()).
 */
public class BlockUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Blocked Contacts");

        ArrayList<String> names = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Contact2 contact : realm.where(Contact2.class).equalTo("muted", true).findAll()) {
                names.add(contact.getDisplayNameOrStatus());
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }
}
