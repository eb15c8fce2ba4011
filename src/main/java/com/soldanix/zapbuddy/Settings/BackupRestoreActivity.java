package com.soldanix.zapbuddy.Settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.drive.DriveResourceClient;
import com.soldanix.zapbuddy.Settings.BackupAndRestore.BackupSelectionListActivity;

/**
 * Backup and restore, opened from SettingsActivity: hands the Drive client to the backup chat
 * selection and closes.
 */
public class BackupRestoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupSelectionListActivity.start(this, new DriveResourceClient());
        finish();
    }
}
