/*
 * Shows and edits notification preferences held in the AppSettings singleton for user (one-to-one)
 * and group alerts. These are three sound choices, six on/off switches, and counts of contacts and
 * groups that have exception settings. initViews registers this activity as the listener for the
 * switches and tappable rows. onResume calls updateSummaries, so the labels and switches match
 * AppSettings again after a child screen closes. A row tap either opens the system ringtone
 * picker, with a request code that says which sound is being edited, or opens an exception list
 * screen. A picked sound comes back through onActivityResult, is saved, and the summaries are
 * redrawn. A switch change writes to AppSettings and reruns channel creation for the user or group
 * side.
 */
package com.soldanix.zapbuddy.Settings.NotificationSettings;

import app.model.Contact;
import app.model.Group;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppSettings;
import com.soldanix.zapbuddy.bluetooth.SoundPlayer;

public class NotificationsSettingsActivity extends AppCompatActivity
        implements View.OnClickListener ,
                   CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = NotificationsSettingsActivity.class.getSimpleName();





    private TextView userSoundName;
    private TextView userCallSoundName;
    private TextView userExceptionsCount;
    private LinearLayout userSoundLayout;
    private LinearLayout userCallSoundLayout;
    private LinearLayout userExceptionLayout;

    private TextView groupSoundName;
    private TextView groupExceptionsCount;
    private LinearLayout groupSoundLayout;
    private LinearLayout exceptionGroupLayout;

    private Switch userBannerSwitch;
    private Switch userSoundSwitch;
    private Switch userVibrateSwitch;
    private Switch groupBannerSwitch;
    private Switch groupSoundSwitch;
    private Switch groupVibrateSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings_row1);

        Toolbar toolbar =  findViewById(R.id.appToolBar);
        toolbar.setTitle("Notifications Settings");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initViews();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing here, not only in onCreate, means counts changed in the exception screens and
        // sounds changed elsewhere show up on return.
        updateSummaries();
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    //*********************      Init Views       *********************//

    private void initViews()
    {
        // Every view this screen uses is looked up once here and kept in a field for
        // updateSummaries and the listeners.
        userSoundName               = findViewById(R.id.textViewSoundNameUser);
        userCallSoundName           = findViewById(R.id.textViewCallSoundNameUser);
        userExceptionsCount         = findViewById(R.id.textViewUserExceptions);
        groupSoundName              = findViewById(R.id.textViewToneNameGroup);
        groupExceptionsCount        = findViewById(R.id.textViewExceptionsGroupName);

        userBannerSwitch            = findViewById(R.id.switchBannerUser);
        userSoundSwitch             = findViewById(R.id.switchSoundUser);
        userVibrateSwitch           = findViewById(R.id.switchVibrateUser);
        groupBannerSwitch           = findViewById(R.id.switchBannerGroup);
        groupSoundSwitch            = findViewById(R.id.switchSoundGroup);
        groupVibrateSwitch          = findViewById(R.id.switchVibrateGroup);

        // Registered before updateSummaries first runs, so the setChecked calls there also reach
        // onCheckedChanged. Its equality guards make those calls do nothing.
        userBannerSwitch.setOnCheckedChangeListener(this);
        userSoundSwitch.setOnCheckedChangeListener(this);
        userVibrateSwitch.setOnCheckedChangeListener(this);
        groupBannerSwitch.setOnCheckedChangeListener(this);
        groupSoundSwitch.setOnCheckedChangeListener(this);
        groupVibrateSwitch.setOnCheckedChangeListener(this);

        userSoundLayout             = findViewById(R.id.linearLayoutSoundUser);
        userCallSoundLayout         = findViewById(R.id.linearLayoutCallSoundUser);
        userExceptionLayout         = findViewById(R.id.linearLayoutExceptionUser);
        groupSoundLayout            = findViewById(R.id.linearLayoutSoundGroup);
        exceptionGroupLayout        = findViewById(R.id.linearLayoutExceptionGroup);


        userSoundLayout.setOnClickListener(this);
        userCallSoundLayout.setOnClickListener(this);
        userExceptionLayout.setOnClickListener(this);
        groupSoundLayout.setOnClickListener(this);
        exceptionGroupLayout.setOnClickListener(this);
    }


    //*********************       Load Data . Button Actions        *********************//

    private void updateSummaries()
    {
        // An empty stored string means no sound and is shown as "Silent". Any other value is
        // parsed as a URI, and SoundPlayer looks up its ringtone title. onActivityResult stores ""
        // when the picker returns no URI, so choosing silent in the picker ends up shown as
        // "Silent".
        String userName = (!AppSettings.getInstance().getUserAlertSound().isEmpty() ? SoundPlayer.getRingtoneTitle(this, Uri.parse(AppSettings.getInstance().getUserAlertSound())) : "Silent" );
        String userCallName = (!AppSettings.getInstance().getUserCallAlertSound().isEmpty() ? SoundPlayer.getRingtoneTitle(this, Uri.parse(AppSettings.getInstance().getUserCallAlertSound())) : "Silent" );


        String groupName = (!AppSettings.getInstance().getGroupAlertSound().isEmpty() ? SoundPlayer.getRingtoneTitle(this, Uri.parse(AppSettings.getInstance().getGroupAlertSound())) : "Silent" );

        //*****************    User Settings    *******************//
        userSoundName.setText(userName);
        userCallSoundName.setText(userCallName);

        // Counts the contacts returned by Contact.findByExceptionSetting(true, null). For example,
        // 3 results display as "3 People".
        int exceptions = Contact.findByExceptionSetting(true, null).size();
        String userExceptions = String.format("%d People" , exceptions );
        userExceptionsCount.setText( userExceptions );

        //*****************    Group Settings    *******************//

        groupSoundName.setText(groupName);

        // Uses the same lookup as the group exception screen but with true; for example, 2 results
        // display as "2 Groups".
        int groupExceptions = Group.findGroupsByException(true , null).size();

        String groupsException = String.format("%d Groups" , groupExceptions );
        groupExceptionsCount.setText(groupsException);

        // Each switch is set from its stored flag. Because the listener is already attached, every
        // call here also passes through onCheckedChanged.
        userBannerSwitch.setChecked(AppSettings.getInstance().isUserAlertNotify());

        userSoundSwitch.setChecked(AppSettings.getInstance().isUserAlertSoundPlay());

        userVibrateSwitch.setChecked(AppSettings.getInstance().isUserAlertVibrate());

        groupBannerSwitch.setChecked(AppSettings.getInstance().isGroupAlertNotify());

        groupSoundSwitch.setChecked(AppSettings.getInstance().isGroupAlertSoundPlay());

        groupVibrateSwitch.setChecked(AppSettings.getInstance().isGroupAlertVibrate());
    }


    //*********************       Button Actions        *********************//

    @Override
    public void onClick(View v) {

        // The three sound rows open the picker with flags (group, call). The two exception rows
        // open list screens whose changes are counted again in onResume.
        switch (v.getId())
        {
            case R.id.linearLayoutSoundUser:
                openRingtonePicker(false, false);
                break;
            case R.id.linearLayoutCallSoundUser:
                openRingtonePicker(false, true);
                break;
            case R.id.linearLayoutSoundGroup:
                openRingtonePicker(true, false);
                break;
            case R.id.linearLayoutExceptionUser:
                startActivity(new Intent(this,ExceptionsNotification.class));
                break;
            case R.id.linearLayoutExceptionGroup:
                startActivity(new Intent(this,ExceptionsNotificationsGroup.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Each case writes only when the new state differs from the stored flag. Programmatic
        // setChecked calls from updateSummaries therefore neither rewrite the setting nor rerun
        // channel creation. User switches rerun createUserNotificationChannel; group switches
        // rerun createGroupNotificationChannel.
        switch (buttonView.getId())
        {
            case R.id.switchBannerUser:
                if(AppSettings.getInstance().isUserAlertNotify() != isChecked)
                {
                    AppSettings.getInstance().setUserAlertNotify(isChecked);
                    AppSettings.getInstance().createUserNotificationChannel();
                }
                break;
            case R.id.switchSoundUser:
                if(AppSettings.getInstance().isUserAlertSoundPlay() != isChecked)
                {
                    AppSettings.getInstance().setUserAlertSoundPlay(isChecked);
                    AppSettings.getInstance().createUserNotificationChannel();
                }
                break;
             case R.id.switchVibrateUser:
                if(AppSettings.getInstance().isUserAlertVibrate() != isChecked)
                {
                    AppSettings.getInstance().setUserAlertVibrate(isChecked);
                    AppSettings.getInstance().createUserNotificationChannel();
                }
                break;
            case R.id.switchBannerGroup:
                if(AppSettings.getInstance().isGroupAlertNotify() != isChecked)
                {
                    AppSettings.getInstance().setGroupAlertNotify(isChecked);
                    AppSettings.getInstance().createGroupNotificationChannel();
                }
                break;
            case R.id.switchSoundGroup:
                if(AppSettings.getInstance().isGroupAlertSoundPlay() != isChecked)
                {
                    AppSettings.getInstance().setGroupAlertSoundPlay(isChecked);
                    AppSettings.getInstance().createGroupNotificationChannel();
                }
                break;
            case R.id.switchVibrateGroup:
                if(AppSettings.getInstance().isGroupAlertVibrate() != isChecked)
                {
                    AppSettings.getInstance().setGroupAlertVibrate(isChecked);
                    AppSettings.getInstance().createGroupNotificationChannel();
                }
                break;
        }

    }

    /**
     * The request code chosen here tells onActivityResult which setting to save: 1 for the group
     * sound, 2 for the user sound, and 3 for the user call sound. group is checked first, so call
     * only matters when group is false. existingUri stays null when the stored value is empty, so
     * the picker opens with no current selection.
     */
    private void openRingtonePicker( boolean group , boolean call)
    {
        int cod;
        Uri existingUri = null;

        if( group )
        {
            cod = 1;
            if( !AppSettings.getInstance().getGroupAlertSound().isEmpty() )
            {
                existingUri = Uri.parse( AppSettings.getInstance().getGroupAlertSound() );
            }
        }
        else
        {
            if( call )
            {
                cod = 3;
                if( !AppSettings.getInstance().getUserCallAlertSound().isEmpty() )
                {
                    existingUri = Uri.parse( AppSettings.getInstance().getUserCallAlertSound() );
                }
            }
            else
            {
                cod = 2;
                if( !AppSettings.getInstance().getUserAlertSound().isEmpty() )
                {
                    existingUri = Uri.parse( AppSettings.getInstance().getUserAlertSound() );
                }
            }
        }
        // The picker offers both Silent and Default entries. When call is true, Default means
        // SoundPlayer's ringtone URI and only ringtones are listed; otherwise it means the
        // notification URI and only notification sounds are listed.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, (call ? SoundPlayer.getRingtoneUri() : SoundPlayer.getNotificationUri()) );
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, (call ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION));

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,existingUri);
        // The result arrives in onActivityResult with cod as its request code.
        startActivityForResult(intent, cod);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker, or a result without an intent, leaves every setting and label
        // untouched.
        if (resultCode == RESULT_OK && intent!=null)
        {
            switch (requestCode)
            {
                case 1:  //Group
                    // The picker returns a null URI when Silent is chosen. That becomes "", which
                    // the rest of the class reads as no sound.
                    Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    saveGroupSound( uri!=null ? uri.toString() : "");
                    break;
                case 2: //User
                    uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    saveUserSound( uri!=null ? uri.toString() : "");
                    break;
                case 3:  //User Call
                    uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    saveUserCallSound( uri!=null ? uri.toString() : "");
                    break;
            }

            // Runs once after any of the three saves, so the new sound title replaces the old
            // label.
            updateSummaries();
        }

    }


    private void saveUserSound( String uri )
    {
        // The stored string is saved before channel creation runs, so channel creation can read
        // the new value.
        AppSettings.getInstance().setUserAlertSound(uri);
        AppSettings.getInstance().createUserNotificationChannel();
    }

    private void saveUserCallSound( String uri )
    {
        // Only stores the string; unlike the other two save methods, it calls no channel creation.
        AppSettings.getInstance().setUserCallAlertSound(uri);
    }

    private void saveGroupSound( String uri )
    {
        // Same order as saveUserSound: store first, then run group channel creation.
        AppSettings.getInstance().setGroupAlertSound(uri);
        AppSettings.getInstance().createGroupNotificationChannel();
    }


}
