/*
 * Shows three own-location slots, "l1", "l2" and "l3", plus a link to custom privacy, with a pin
 * icon telling whether each slot holds a value. Tapping a slot records its type in
 * pendingLocationType and offers to pick it on LocationMapsActivity or to clear it by posting an
 * empty AppEvents.LocationEvent. This screen subscribes to that event on the main thread,
 * including events posted by the map screen's Done, and sends each one through UpdateProcessor
 * behind a progress dialog. When UpdateProcessor calls back onMessages, the icons are reread from
 * the own contact and the dialog is closed.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.model.UpdateModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class LocationPrivacySettings extends AppCompatActivity implements View.OnClickListener, MessageListCallback {

    private static final String logTag = PhotoPrivacySettings.class.getSimpleName();

    private LinearLayout outsideLayout;
    private LinearLayout friendsLayout;
    private LinearLayout blockedLayout;
    private LinearLayout customLayout;

    private ProgressDialog progressDialog;

    /**
     * The slot type for the open dialog, set by the three click handlers and read by openMapPicker
     * and publishLocationChange.
     */
    private String pendingLocationType;
    private ImageView outsideIcon;
    private ImageView friendsIcon;
    private ImageView blockedIcon;

    /**
     * Despite the names, each flag is true when the matching own-contact field is empty.
     */
    private boolean outsideHasLocation;
    private boolean friendsHasLocation;
    private boolean blockedHasLocation;

    /**
     * Offered when a slot has a value: item 0 opens the map, item 1 clears the slot.
     */
    private CharSequence[] showOptions = {"Show Location", "Remove Existing Location"};
    /**
     * Offered when a slot is empty; its only item, index 0, opens the map.
     */
    private CharSequence[] chooseOptions = {"Choose Location"};


    //region ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_privacy);

        // Registration must precede any LocationEvent post so onEvent receives it; onDestroy
        // undoes both registrations.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        UpdateProcessor.getInstance().listeners.add(this);
        setupViews();

        updateIcons();
    }
    //endregion


    //region ON CREATE VIEWS
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Location Privacy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        outsideLayout = (LinearLayout)findViewById(R.id.outsidePhoneBookly);
        friendsLayout = (LinearLayout)findViewById(R.id.friendsly);
        blockedLayout = (LinearLayout)findViewById(R.id.blockedly);
        customLayout = (LinearLayout)findViewById(R.id.customly);

        outsideIcon = (ImageView) findViewById(R.id.imgViewOutSide);
        friendsIcon = (ImageView) findViewById(R.id.imgViewFriends);
        blockedIcon = (ImageView) findViewById(R.id.imgViewBlcoked);

        outsideLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        blockedLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);
    }
    //endregion


    //region SETUP ICONS
    private void updateIcons() {
        // Each slot reads the same own-contact field that LocationMapsActivity loads for that
        // type: l1, l2 and l3 the own contact's location slots.
        outsideHasLocation = TextUtils.isEmpty(Contact2.findOwnContact(null).getLocation1());
        friendsHasLocation = TextUtils.isEmpty(Contact2.findOwnContact(null).getLocation());
        blockedHasLocation = TextUtils.isEmpty(Contact2.findOwnContact(null).getLocation3());

        if (outsideHasLocation) {
            GlideHelper.glideWith(this)
                    .load(R.drawable.location_without_pin)
                    .centerCrop()
                    .into(outsideIcon);
        } else {
            GlideHelper.glideWith(this)
                    .load(R.drawable.location_with_pin)
                    .centerCrop()
                    .into(outsideIcon);
        }

        if (friendsHasLocation) {
            GlideHelper.glideWith(this)
                    .load(R.drawable.location_without_pin)
                    .centerCrop()
                    .into(friendsIcon);
        } else {
            GlideHelper.glideWith(this)
                    .load(R.drawable.location_with_pin)
                    .centerCrop()
                    .into(friendsIcon);
        }


        if (blockedHasLocation) {
            GlideHelper.glideWith(this)
                    .load(R.drawable.location_without_pin)
                    .centerCrop()
                    .into(blockedIcon);
        } else {
            GlideHelper.glideWith(this)
                    .load(R.drawable.location_with_pin)
                    .centerCrop()
                    .into(blockedIcon);
        }
    }
    //endregion


    //region OUTSIDE LOCATION CLICK
    private void onOutsideClicked() {
        // Example: with location1 empty the flag is true, so only "Choose Location" is shown; with
        // a value, both options appear.
        pendingLocationType = "l1";
        showOptionsDialog(outsideHasLocation ? chooseOptions : showOptions);
    }
    //endregion


    //region FRIENDS LOCATION CLICK
    private void onFriendsClicked() {
        pendingLocationType = "l2";
        showOptionsDialog(friendsHasLocation ? chooseOptions : showOptions);
    }
    //endregion


    //region BLOCKED LOCATION CLICK
    private void onBlockedClicked() {
        pendingLocationType = "l3";
        showOptionsDialog(blockedHasLocation ? chooseOptions : showOptions);
    }
    //endregion


    //region SHOW OPTIONS DIALOG
    private void showOptionsDialog(CharSequence[] options) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    openMapPicker();
                } else if (item == 1) {
                    publishLocationChange();
                }

                dialog.dismiss();
            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }
    //endregion


    //region OPEN MAP PICKER
    private void openMapPicker() {
        // Empty user number and location are enough because, for "l1" to "l3", the map screen
        // reads the own contact itself.
        LocationMapsActivity.startWithUserNumber(this, pendingLocationType, "", "");
    }
    //endregion


    //region PUBLISH UPDATE
    private void publishLocationChange() {
        // Clearing a slot is an event with an empty location and user number; onEvent below turns
        // it into an update.
        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.LocationEvent(pendingLocationType, "", ""));
    }
    //endregion


    //region ON DESTROY
    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        UpdateProcessor.getInstance().listeners.remove(this);
    }
    //endregion


    //region NAVIGATION HANDLER
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion


    //region CLICK HANDLER
    @Override
    public void onClick(View v) {
        // The three slot rows open the options dialog; the custom row opens CustomLocationPrivacy.
        switch (v.getId())
        {
            case R.id.outsidePhoneBookly:
                onOutsideClicked();
                break;

            case R.id.friendsly:
                onFriendsClicked();
                break;

            case R.id.blockedly:
                onBlockedClicked();
                break;

            case R.id.customly:
                startActivity(new Intent(LocationPrivacySettings.this, CustomLocationPrivacy.class));
                break;
        }
    }
    //endregion


    //region EVENT BUS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.LocationEvent event) {
        Log.e(logTag, "onEvent : " + event.getUserNumber());
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();
        UpdateProcessor.dispatchUpdate(UpdateModel.createLocationUpdate(
                event.getLocationType(),
                event.getLocation(),
                event.getUserNumber(),
                ""
        ));
    }
    //endregion


    //region CALLBACK
    @Override
    public void onMessages(ArrayList<UpdateModel> updates) {
        Log.e(logTag, "didReceiveUpdate");
        updateIcons();
        DialogUtils.dismissProgressDialog(progressDialog);
    }
    //endregion
}
