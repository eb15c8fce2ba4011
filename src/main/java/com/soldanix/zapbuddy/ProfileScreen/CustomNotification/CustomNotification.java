package com.soldanix.zapbuddy.ProfileScreen.CustomNotification;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppSettings;
import com.soldanix.zapbuddy.bluetooth.SoundPlayer;

import app.model.Contact2;
import app.model.Group;
import app.model.NotificationSetting;
import io.realm.Realm;

/**
 * The notification settings of one user's chat or one group's chat: the same choices as the
 * app-wide NotificationsSettingsActivity (show, sound, vibrate, tone), stored on that chat's
 * NotificationSetting. Any choice marks the setting as an exception (updateIsEnabled(true)), so
 * the notification helpers use it instead of the app-wide values and ExceptionsNotification /
 * ExceptionsNotificationsGroup list it, and reset it from there.
 */
public class CustomNotification extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public static final String EXTRA_USER_NUMBER = "userNumber";
    public static final String EXTRA_GROUP_ID = "groupId";
    private static final int REQUEST_TONE = 1;

    private Switch alertSwitch;
    private Switch soundSwitch;
    private Switch vibrateSwitch;
    private TextView toneName;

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
        setContentView(R.layout.activity_custom_notification);
        setTitle(getString(R.string.CustomNotification_title, chatName()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        alertSwitch = findViewById(R.id.switchCustomAlert);
        soundSwitch = findViewById(R.id.switchCustomSound);
        vibrateSwitch = findViewById(R.id.switchCustomVibrate);
        toneName = findViewById(R.id.textViewCustomTone);

        // The stored choices are shown before the listeners are set, so showing writes nothing.
        showSettings();
        alertSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.linearLayoutCustomTone).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private boolean isGroup() {
        return !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_GROUP_ID));
    }

    private String chatName() {
        if (isGroup()) {
            String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
            Group group = Group.findGroup(groupId, null);
            return group != null ? group.getGroupName() : groupId;
        }
        String userNumber = getIntent().getStringExtra(EXTRA_USER_NUMBER);
        Contact2 contact = Contact2.findByNumber(userNumber, null);
        return contact != null && !TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName() : userNumber;
    }

    /** This chat's setting, as the notification helpers read it. */
    private NotificationSetting setting(Realm realm) {
        if (isGroup()) {
            return Group.findGroup(getIntent().getStringExtra(EXTRA_GROUP_ID), realm).getSettings();
        }
        return Contact2.findByNumber(getIntent().getStringExtra(EXTRA_USER_NUMBER), realm).getContactInfo();
    }

    private void showSettings() {
        NotificationSetting setting = setting(null);
        alertSwitch.setChecked(setting.readIsLedOn());
        soundSwitch.setChecked(setting.readIsSoundOn());
        vibrateSwitch.setChecked(setting.readIsVibrateOn());
        // An empty tone (or one the device cannot play) is silent, as the app-wide screen shows it.
        String tone = setting.readRingtone();
        Ringtone ringtone = TextUtils.isEmpty(tone) ? null : RingtoneManager.getRingtone(this, Uri.parse(tone));
        toneName.setText(getString(R.string.CustomNotification_tone, ringtone != null ? ringtone.getTitle(this) : "Silent"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        final int id = buttonView.getId();
        save(new Choice() {
            @Override
            public void apply(NotificationSetting setting) {
                if (id == R.id.switchCustomAlert) {
                    setting.updateLedOn(isChecked);
                } else if (id == R.id.switchCustomSound) {
                    setting.updateSoundOn(isChecked);
                } else if (id == R.id.switchCustomVibrate) {
                    setting.updateVibrateOn(isChecked);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        String tone = setting(null).readRingtone();
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // "Silent" may be picked; it comes back as a null URI, stored as "".
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, SoundPlayer.getNotificationUri());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, TextUtils.isEmpty(tone) ? null : Uri.parse(tone));
        startActivityForResult(intent, REQUEST_TONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TONE || resultCode != RESULT_OK || data == null) return;
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        final String tone = uri != null ? uri.toString() : "";
        save(new Choice() {
            @Override
            public void apply(NotificationSetting setting) {
                setting.updateRingtone(tone);
            }
        });
        Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(this, uri);
        toneName.setText(getString(R.string.CustomNotification_tone, ringtone != null ? ringtone.getTitle(this) : "Silent"));
    }

    private interface Choice {
        void apply(NotificationSetting setting);
    }

    /** Stores the choice as an exception of this chat, then rebuilds the chat's channel from it. */
    private void save(final Choice choice) {
        final Realm saveRealm = Realm.getDefaultInstance();
        saveRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                NotificationSetting setting = setting(realm);
                choice.apply(setting);
                setting.updateIsEnabled(true);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (isGroup()) {
                    AppSettings.getInstance().recreateGroupChannel(getIntent().getStringExtra(EXTRA_GROUP_ID));
                } else {
                    AppSettings.getInstance().recreateUserChannel(getIntent().getStringExtra(EXTRA_USER_NUMBER));
                }
                saveRealm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                saveRealm.close();
            }
        });
    }
}
