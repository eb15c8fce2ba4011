/*
 * Acts as a hub that opens the profile, notification, blocked-contacts, multimedia-and-chat and
 * backup screens, and shows whether the message socket is connected. The status arrives
 * asynchronously. onCreate registers with the default EventBus and then starts MessageService with
 * a socket-state request action. ConnectionStateEvent posts are handed to onEvent on the main
 * thread, which sets the label text and colour. Registration lasts from onCreate to onDestroy, so
 * events keep updating the label while the screen is stopped.
 */
package com.soldanix.zapbuddy.Settings;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.Settings.NotificationSettings.NotificationsSettingsActivity;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * @purpose In this activity Miscellaneous Setting can be changed.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout profileLayout;
    private LinearLayout notificationsLayout;
    private LinearLayout blockedContactsLayout;
    private LinearLayout multimediaLayout;
    private LinearLayout backupLayout;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Registration comes before requestSocketState, so an event posted in reply cannot arrive
        // before this subscriber exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initViews();
        requestSocketState();
    }

    private void initViews() {
        //setup the toolbar
        Toolbar toolbar = findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        statusText = findViewById(R.id.tvStatus);
        profileLayout = findViewById(R.id.lvProfileSettings);
        notificationsLayout = findViewById(R.id.lvNotificationsSettings);
        blockedContactsLayout = findViewById(R.id.lvBlockedContacts);
        multimediaLayout = findViewById(R.id.lvMultiMediaNChat);
        backupLayout = findViewById(R.id.lvBackupnRestore);
        profileLayout.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        multimediaLayout.setOnClickListener(this);
        blockedContactsLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
    }

    /**
     * ThreadMode.MAIN lets the handler change views even when the event is posted from another
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ConnectionStateEvent e){
        showConnectionStatus(e.isConnected());
    }

    private void requestSocketState() {
        // ask message service for the current socket state
        Intent intent = new Intent(this, MessageService.class);
        // Starting the service with this action is the only state request made here; the label
        // keeps its layout text until an event arrives.
        intent.setAction("com.soldanix.zapbuddy.REQUEST_SOCKET_STATE");
        startService(intent);
    }

    private void showConnectionStatus(boolean connected) {
        if (connected) {
            statusText.setText("Connected");
            statusText.setTextColor(getResources().getColor(R.color.green));
        } else {
            statusText.setText("Disconnected");
            statusText.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back behaviour first and then returns the superclass result for Up navigation.
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus stops delivering events to this
        // instance after it is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Each row id starts its own screen; clicks on any other view are ignored.
        if (v.getId() == R.id.lvProfileSettings) {
            startActivity(new Intent(SettingsActivity.this, ProfileSettingsActivity.class));
        } else if (v.getId() == R.id.lvNotificationsSettings) {
            startActivity(new Intent(SettingsActivity.this, NotificationsSettingsActivity.class));
        } else if (v.getId() == R.id.lvBlockedContacts) {
            startActivity(new Intent(SettingsActivity.this, BlockUserActivity.class));
        } else if (v.getId() == R.id.lvMultiMediaNChat) {
            startActivity(new Intent(SettingsActivity.this, MultimediaChatSettingActivity.class));
        } else if (v.getId() == R.id.lvBackupnRestore) {
            startActivity(new Intent(SettingsActivity.this, BackupRestoreActivity.class));
        }
    }
}
