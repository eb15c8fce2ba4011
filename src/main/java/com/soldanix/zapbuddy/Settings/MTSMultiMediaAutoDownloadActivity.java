/*
 * Lets the user choose which media types (photos, videos, audio, documents) download automatically
 * over mobile data and over Wi-Fi, for either group chats or one-to-one chats depending on the
 * "isGroup" extra. onCreate reads that extra, binds the two rows and fills each row's summary
 * label from AppSettings. Tapping a row opens a multi-choice dialog seeded from AppSettings into
 * the four isXChecked fields; each checkbox toggle updates those fields, and OK writes them back
 * through the matching AppSettings setters and refreshes the labels. The four fields are scratch
 * state shared by showMediaDialog, setMediaChecked and saveSettings, and they are reloaded every
 * time a dialog opens.
 */
package com.soldanix.zapbuddy.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.sync.AppSettings;

public class MTSMultiMediaAutoDownloadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The extra key "isGroup" must match the key read in bindViews; a caller that omits it gets
     * the one-to-one (user) settings, because the read defaults to false.
     */
    public static void start(Context context, boolean isGroup) {
        Intent i = new Intent(context, MTSMultiMediaAutoDownloadActivity.class);
        i.putExtra("isGroup", isGroup);
        context.startActivity(i);
    }

    private LinearLayout mobileDataLayout;
    private LinearLayout wifiLayout;

    private TextView mobileDataText;
    private TextView wifiText;

    /**
     * These four fields hold the choices of the dialog that is currently open; they are
     * overwritten from AppSettings on each showMediaDialog call, so edits from a cancelled dialog
     * never reach the next one.
     */
    private boolean isPhotosChecked;
    private boolean isVideosChecked;
    private boolean isDocumentsChecked;
    private boolean isAudioChecked;

    /**
     * Chooses which of the two AppSettings families (the Group or the User getters and setters)
     * every read and write in this screen uses.
     */
    private boolean isGroup;
    private ActivityLifecycleHelper lifecycleTracker = new ActivityLifecycleHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleTracker.onActivityCreate(MTSMultiMediaAutoDownloadActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_media_auto_download);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Multimedia Download Settings");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // bindViews has to run first, since refreshLabels reads isGroup and writes to the two
        // TextViews; in the other order the views would still be null and the labels would throw.
        bindViews();
        refreshLabels();
    }


    @Override
    protected void onResume() {
        super.onResume();
        lifecycleTracker.onActivityResume(MTSMultiMediaAutoDownloadActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the back handling, so the action bar arrow closes this screen
        // the same way the back key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void bindViews() {


        isGroup = getIntent().getBooleanExtra("isGroup", false);

        mobileDataLayout = (LinearLayout) findViewById(R.id.linearLayoutMobileData);
        wifiLayout = (LinearLayout) findViewById(R.id.linearLayoutWifi);

        mobileDataText = (TextView) findViewById(R.id.textViewMobileData);
        wifiText = (TextView) findViewById(R.id.textViewWifi);

        mobileDataLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);

    }

    /**
     * Condenses each row's four stored flags into one label. If all four are set the label is "All
     * media", and if none are set it is "No media". Otherwise the label names only the first set
     * flag, checked in the order Photos, Videos, Audio, Documents. The Wi-Fi row below follows the
     * same rules.
     */
    private void refreshLabels() {

        boolean isChecked = false;
        boolean isVideoChecked = false;
        boolean isDocChecked = false;
        boolean isAudioChecked = false;

        boolean wifiisChecked = false;
        boolean wifiisVideoChecked = false;
        boolean wifiisDocChecked = false;
        boolean wifiisAudioChecked = false;

        if(isGroup)
        {
              isChecked = AppSettings.getInstance().isPhotoMobileDataGroup();
              isVideoChecked = AppSettings.getInstance().isVideoMobileDataGroup();
              isDocChecked = AppSettings.getInstance().isDocumentMobileDataGroup();
              isAudioChecked = AppSettings.getInstance().isAudioMobileDataGroup();

              wifiisChecked = AppSettings.getInstance().isPhotoWifiGroup();
              wifiisVideoChecked = AppSettings.getInstance().isVideoWifiGroup();
              wifiisDocChecked = AppSettings.getInstance().isDocumentWifiGroup();
              wifiisAudioChecked = AppSettings.getInstance().isAudioWifiGroup();

        }
        else {
              isChecked = AppSettings.getInstance().isPhotoMobileDataUser();
              isVideoChecked = AppSettings.getInstance().isVideoMobileDataUser();
              isDocChecked = AppSettings.getInstance().isDocumentMobileDataUser();
              isAudioChecked = AppSettings.getInstance().isAudioMobileDataUser();

              wifiisChecked = AppSettings.getInstance().isPhotoWifiUser();
              wifiisVideoChecked = AppSettings.getInstance().isVideoWifiUser();
              wifiisDocChecked = AppSettings.getInstance().isDocumentWifiUser();
              wifiisAudioChecked = AppSettings.getInstance().isAudioWifiUser();

        }

        // Example: photos off, videos on, audio on, documents off fails the all and none tests and
        // skips Photos, so the row shows "Videos" even though audio is also enabled.
        if(isChecked && isVideoChecked && isDocChecked && isAudioChecked  ) {
            mobileDataText.setText("All media");
        }
        else if(isChecked==false && isVideoChecked==false && isDocChecked==false && isAudioChecked==false  ){
            mobileDataText.setText("No media");
        }
        else if(isChecked==true  ){
            mobileDataText.setText("Photos");
        }
        else if(isVideoChecked==true  ){
            mobileDataText.setText("Videos");
        }
        else if(isAudioChecked==true  ){
            mobileDataText.setText("Audio");
        }
        else if(isDocChecked==true  ){
            mobileDataText.setText("Documents");
        }

        ///////////////// wifi
        if(wifiisChecked && wifiisVideoChecked && wifiisDocChecked && wifiisAudioChecked) {
            wifiText.setText("All media");
        }
        else if(wifiisChecked==false && wifiisVideoChecked==false && wifiisDocChecked==false && wifiisAudioChecked==false  ){
            wifiText.setText("No media");
        }
        else if(wifiisChecked ){
            wifiText.setText("Photos");
        }
        else if(wifiisVideoChecked==true  ){
            wifiText.setText("Videos");
        }
        else if(wifiisAudioChecked==true  ){
            wifiText.setText("Audio");
        }
        else  if(wifiisDocChecked==true  ){
            wifiText.setText("Documents");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two row layouts registered in bindViews send clicks here, so any other id falls
        // through and does nothing.
        switch (view.getId()) {

            case R.id.linearLayoutMobileData:
                onMobileDataClick();
                break;

            case R.id.linearLayoutWifi:
                onWifiClick();
                break;


        }
    }

    private void onMobileDataClick() {
        showMediaDialog(true);
    }

    private void onWifiClick() {
        showMediaDialog(false);
    }


    private void showMediaDialog(final boolean isMobileData) {

        // The position of each item here sets the index that setMediaChecked receives: 0 photos, 1
        // videos, 2 audio, 3 documents. Documents comes after Audio here, while the AppSettings
        // calls list documents first, so the order has to be kept in step by hand.
        CharSequence items[] = new CharSequence[]{"Photos", "Videos", "Audio", "Documents"};

        // Seeds the scratch fields from the stored values for the chosen scope (group or user) and
        // network, so the dialog opens showing what is saved.
        if(isGroup) {
            if(isMobileData) {
                isPhotosChecked = AppSettings.getInstance().isPhotoMobileDataGroup();
                isVideosChecked = AppSettings.getInstance().isVideoMobileDataGroup();
                isDocumentsChecked = AppSettings.getInstance().isDocumentMobileDataGroup();
                isAudioChecked = AppSettings.getInstance().isAudioMobileDataGroup();
            }
            else {
                isPhotosChecked = AppSettings.getInstance().isPhotoWifiGroup();
                isVideosChecked = AppSettings.getInstance().isVideoWifiGroup();
                isDocumentsChecked = AppSettings.getInstance().isDocumentWifiGroup();
                isAudioChecked = AppSettings.getInstance().isAudioWifiGroup();
            }
        }
        else {
            if (isMobileData) {
                isPhotosChecked = AppSettings.getInstance().isPhotoMobileDataUser();
                isVideosChecked = AppSettings.getInstance().isVideoMobileDataUser();
                isDocumentsChecked = AppSettings.getInstance().isDocumentMobileDataUser();
                isAudioChecked = AppSettings.getInstance().isAudioMobileDataUser();
            }
            else {
                isPhotosChecked = AppSettings.getInstance().isPhotoWifiUser();
                isVideosChecked =  AppSettings.getInstance().isVideoWifiUser();
                isDocumentsChecked =  AppSettings.getInstance().isDocumentWifiUser();
                isAudioChecked =  AppSettings.getInstance().isAudioWifiUser();
            }
        }



        // Same order as the dialog items
        boolean mediaChecked[] = new boolean[]{isPhotosChecked, isVideosChecked, isAudioChecked,isDocumentsChecked};



        // The dialog style follows ThemeUtils.isDarkTheme, so the dialog matches the current light
        // or dark theme.
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this,
                ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert
                        : R.style.LightThemeAlert);

        alert_builder.setTitle(isMobileData ? getString(R.string.MTSMultiMediaAutoDownloadActivity_title_mobie_data) : getString(R.string.MTSMultiMediaAutoDownloadActivity_title_wifi));


        // mediaChecked only sets the initial checkmarks. Later toggles are tracked through
        // setMediaChecked, which updates the fields directly, so the array is never read back.
        alert_builder.setMultiChoiceItems(items, mediaChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                setMediaChecked(i, isChecked);
            }
        });


        // isMobileData is captured as final here so that OK saves to the same network whose values
        // seeded this dialog.
        alert_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveSettings(isMobileData);
            }
        });

        // Cancel saves nothing and leaves the labels as they were. Any toggled field values stay
        // in memory until the next dialog reloads them from AppSettings.
        alert_builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = alert_builder.create();
        alert.show();


    }

    /**
     * Maps a dialog item index to its field using the order of the items array; an index outside 0
     * to 3 changes nothing.
     */
    private void setMediaChecked(int i, boolean isChecked) {
        if(i == 0) {
            isPhotosChecked = isChecked;
        }
        else if(i == 1) {
            isVideosChecked = isChecked;
        }
        else if(i == 2) {
            isAudioChecked = isChecked;
        }
        else if(i == 3) {
            isDocumentsChecked = isChecked;
        }

    }
    /**
     * Writes all four flags, changed or not, into the AppSettings family chosen by isGroup and
     * isMobileData, so the stored values match the dialog exactly when OK was pressed.
     */
    private void saveSettings(boolean isMobileData) {

        if(isGroup) {

            if(isMobileData) {
                AppSettings.getInstance().setPhotoMobileDataGroup(isPhotosChecked);
                AppSettings.getInstance().setVideoMobileDataGroup(isVideosChecked);
                AppSettings.getInstance().setDocumentMobileDataGroup(isDocumentsChecked);
                AppSettings.getInstance().setAudioMobileDataGroup(isAudioChecked);

            }
            else {
                AppSettings.getInstance().setPhotoWifiGroup(isPhotosChecked);
                AppSettings.getInstance().setVideoWifiGroup(isVideosChecked);
                AppSettings.getInstance().setDocumentWifiGroup(isDocumentsChecked);
                AppSettings.getInstance().setAudioWifiGroup(isAudioChecked);

            }

        }
        else {

            if(isMobileData) {
                AppSettings.getInstance().setPhotoMobileDataUser(isPhotosChecked);
                AppSettings.getInstance().setVideoMobileDataUser(isVideosChecked);
                AppSettings.getInstance().setDocumentMobileDataUser(isDocumentsChecked);
                AppSettings.getInstance().setAudioMobileDataUser(isAudioChecked);

            }
            else {
                AppSettings.getInstance().setPhotoWifiUser(isPhotosChecked);
                AppSettings.getInstance().setVideoWifiUser(isVideosChecked);
                AppSettings.getInstance().setDocumentWifiUser(isDocumentsChecked);
                AppSettings.getInstance().setAudioWifiUser(isAudioChecked);

            }

        }


        // Recomputes both labels so the edited row's summary shows the new values right away; the
        // other row is recomputed too and stays the same.
        refreshLabels();

    }


}
