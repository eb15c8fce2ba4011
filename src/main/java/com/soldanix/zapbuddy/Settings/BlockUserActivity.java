package com.soldanix.zapbuddy.Settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;

/**
 * The blocked contacts, opened from the settings. For now only its title (the list is a later
 * issue).
 */
public class BlockUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.BlockUserActivity_title);
    }
}
