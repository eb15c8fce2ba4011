/*
 * Shows the add-contact screen: it inflates that layout and installs the layout's toolbar as the
 * support action bar.
 */
package com.soldanix.zapbuddy.ChatWindow;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.soldanix.zapbuddy.R;

public class ActivityAddContact extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

}
