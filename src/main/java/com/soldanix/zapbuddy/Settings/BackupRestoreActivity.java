package com.soldanix.zapbuddy.Settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;

/**
 * Chat backup and restore, opened from the settings. For now only its title (signing in to the
 * backup store is a later issue).
 */
public class BackupRestoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.BackupRestoreActivity_title);
    }
}
