package com.soldanix.zapbuddy.ChatWindow;

import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;

import com.soldanix.zapbuddy.R;

public class ActivityAddContact extends c {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first. Before that, findViewById finds no toolbar.
        setContentView(R.layout.activity_add_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
    }

}
