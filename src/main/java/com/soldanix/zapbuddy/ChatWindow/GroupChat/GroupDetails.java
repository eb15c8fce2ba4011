/*
 * Displays and edits one chat group's details: name, photo, creator line, participant list, and
 * actions such as adding or removing members, admin rights, leaving, deleting, save-media and
 * clear chat. The group and its members are read from the local model by the group id extra and
 * shown through refreshUi and the inner ParticipantsAdapter, which share the participants field.
 * Name and photo changes go out as UpdateModel objects through UpdateProcessor. Membership changes
 * go out as StatusModel objects through MessageStatusHandler. Each change shows a progress dialog,
 * which stays up until a matching group update arrives through the registered listeners or
 * EventBus; then the screen refreshes. onCreate must bind views and build the adapter before
 * loadGroup, because refreshUi uses both.
 */
package com.soldanix.zapbuddy.ChatWindow.GroupChat;

import app.model.Contact;
import app.model.Contact2;
import app.model.Group;
import app.model.GroupMember;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.ProfileScreen.ProfileImagePreviewActivity;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.ProfileScreen.CustomNotification.CustomNotification;
import com.soldanix.zapbuddy.ProfileScreen.ProfileActivity;
import com.soldanix.zapbuddy.ProfileScreen.SharedMedia.SharedMediaActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.GroupListCallback;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.callbacks.StringListCallback;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.soundcloud.android.crop.Crop;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupDetails extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, StringListCallback, GroupListCallback, MessageListCallback {
    private static final String TAG = GroupDetails.class.getSimpleName();

    /**
     * Intent extra key that launch writes and loadGroup reads; without it loadGroup has no group
     * id to look up.
     */
    private static final String EXTRA_GROUP_ID = "groupId";

    private Group group;
    private RecyclerView participantsList;
    private ImageView groupImage;
    private EditText nameEdit;
    private Button editNameButton;
    private Button uploadImageButton;
    private TextView statusText;
    private TextView participantsHeader;
    private TextView saveMediaText;
    private LinearLayout addParticipantsLayout;
    private LinearLayout customNotifLayout;
    private LinearLayout mediaLayout;
    private LinearLayout saveMediaLayout;
    private LinearLayout leaveGroupLayout;
    private LinearLayout clearChatLayout;

    /**
     * Rows shown by ParticipantsAdapter and counted in the header; reloadParticipants replaces the
     * whole list, so no reference to an older list stays current.
     */
    private ArrayList<GroupMember> participants;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * The order matters: showPhotoOptions maps index 0 to camera, 1 to gallery, 2 to full-screen
     * view and 3 to removal.
     */
    private CharSequence[] photoOptions = {"Take Photo", "Choose Existing Photo", "Show Photo", "Remove Existing Photo"};
    /**
     * Same first two entries as photoOptions, so indices 0 and 1 mean the same action whichever
     * array is shown.
     */
    private CharSequence[] photoOptionsNoRemove = {"Take Photo", "Choose Existing Photo"};
    /**
     * Holds only the most recent progress dialog; showProgress and uploadGroupPhoto overwrite it,
     * and every dismissal path goes through this field.
     */
    private ProgressDialog progressDialog;
    /**
     * Bytes of the last cropped photo, shown as the preview and passed to uploadGroupPhoto.
     */
    private byte[] pendingPhoto;
    /**
     * Camera output target made by takePhoto; onActivityResult uses it as crop input when the
     * result intent has no data, and uploadGroupPhoto deletes the file.
     */
    private File tempCaptureFile;
    private ParticipantsAdapter participantsAdapter;
    private boolean listReady = false;

    /**
     * Entry point for other screens; loadGroup needs the group id put here.
     */
    public static void launch(Context context, String groupId) {
        Intent i = new Intent(context, GroupDetails.class);
        i.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration for EventBus, UpdateProcessor and MessageStatusHandler callbacks; onDestroy
        // removes each one, so the three must stay paired.
        EventBus.getDefault().register(this);
        UpdateProcessor.getInstance().listeners.add(this);
        MessageStatusHandler.getInstance().listeners.add(this);
        // Order is required: bindViews sets the layout and fields, setupParticipantList needs
        // participantsList, and loadGroup calls refreshUi, which uses participantsAdapter.
        bindViews();
        setupParticipantList();
        loadGroup();
    }

    /**
     * Runs on the main thread when adding members exceeds the user limit: warns, closes any
     * pending progress dialog and shows the current state again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.UsersLimitReachedEvent event){
        DialogUtils.showAlert(getString(R.string.AddRemoveParticipants_users_limit_reached_remove_to_add_more), this);
        DialogUtils.dismissProgressDialog(progressDialog);
        refreshUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes after returning from screens opened here, such as add participants or choose
        // new owner, so their changes appear.
        refreshUi();
    }

    @Override
    protected void onDestroy() {
        // Removes the same three registrations onCreate added, so no callback reaches this
        // activity after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UpdateProcessor.getInstance().listeners.remove(this);
        MessageStatusHandler.getInstance().listeners.remove(this);
    }

    /**
     * Receives batches of UpdateModel from the listener registration in onCreate; only group
     * messages are checked against this group.
     */
    @Override
    public void onMessages(ArrayList<UpdateModel> updateModels) {
        //Group updates
        for (UpdateModel update : updateModels) {
            if (update.isGroupMsg()) {
                refreshIfSelfUpdated(update);
            }
        }
    }

    /**
     * Status counterpart of onMessages: group statuses such as left, invited or admin changes are
     * matched against this group.
     */
    @Override
    public void onGroups(ArrayList<StatusModel> updateModels) {
        //Group updates
        for (StatusModel model : updateModels) {
            if (model.isGroupMsg()) {
                refreshIfSelfEvent(model);
            }
        }
    }

    /**
     * Group ids are compared ignoring case; a match ends the wait started by showProgress and
     * redraws from the current model.
     */
    private void refreshIfSelfUpdated(UpdateModel update){

        if (update.getGroupId().equalsIgnoreCase(group.getGroupId())){
            dismissProgress();
            refreshUi();
        }
    }

    /**
     * Same matching rule as refreshIfSelfUpdated, for StatusModel callbacks.
     */
    private void refreshIfSelfEvent(StatusModel statusModel){

        if (statusModel.getGroupId().equalsIgnoreCase(group.getGroupId())){
            dismissProgress();
            refreshUi();
        }
    }

    /**
     * Dismisses only the dialog in progressDialog, so if several were shown, earlier ones are not
     * reached through this field.
     */
    private void dismissProgress(){
        DialogUtils.dismissProgressDialog(progressDialog);
    }

    /**
     * Creates a new dialog on each call and replaces the field; the caption is usually the
     * please_wait string.
     */
    private void showProgress(String caption){
        //Show progress
        progressDialog = DialogUtils.createProgressDialog( caption, true, this);
        progressDialog.show();
    }

    /**
     * Toolbar up arrow acts like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Inflates the layout and looks up every view; all other setup reads these fields, so this
     * must run first.
     */
    public void bindViews() {
        setContentView(R.layout.activity_group_details);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A single space with title display turned off keeps the collapsing header's title blank.
        collapsingToolbar.setTitle(" ");

        editNameButton = findViewById(R.id.btnEditName);
        uploadImageButton = findViewById(R.id.btnUploadImage);
        nameEdit = findViewById(R.id.txtName);
        participantsList = findViewById(R.id.participantsRV);
        groupImage = findViewById(R.id.groupProfileImage);
        statusText = findViewById(R.id.statustv);
        saveMediaText = findViewById(R.id.tvSaveMedia);
        participantsHeader = findViewById(R.id.tvheadparticipants);
        addParticipantsLayout = findViewById(R.id.lyAddParticipants);
        customNotifLayout = findViewById(R.id.lyCustomnotif);
        mediaLayout = findViewById(R.id.lyMedia);
        saveMediaLayout = findViewById(R.id.lySavemtc);
        leaveGroupLayout = findViewById(R.id.lyLeaveGroup);
        clearChatLayout = findViewById(R.id.lyClearchat);
        // Every clickable view reports to onClick, which dispatches by view id.
        editNameButton.setOnClickListener(this);
        uploadImageButton.setOnClickListener(this);
        groupImage.setOnClickListener(this);
        nameEdit.setOnEditorActionListener(this);
        addParticipantsLayout.setOnClickListener(this);
        customNotifLayout.setOnClickListener(this);
        mediaLayout.setOnClickListener(this);
        saveMediaLayout.setOnClickListener(this);
        leaveGroupLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
    }

    /**
     * Wires the adapter with a click listener that passes the tapped row index to
     * onParticipantClicked.
     */
    public void setupParticipantList() {
        listReady = true;
        participantsAdapter = new ParticipantsAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onParticipantClicked(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        participantsList.setLayoutManager(layoutManager);
        participantsList.setItemAnimator(new DefaultItemAnimator());
        participantsList.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        participantsList.setAdapter(participantsAdapter);
    }

    /**
     * The menu depends on both the tapped member and the local member. A tapped isMe() member
     * gets a menu only while joined. The admin check comes before the owner check, so a member
     * that is both gets the admin menu. A member whose user is null is ignored.
     */
    private void onParticipantClicked(int position) {
        // The index comes from the adapter row, so it indexes the same participants list the
        // adapter binds.
        final GroupMember member = participants.get(position);
        if (member.getUser() == null){
            return;
        }
        if (member.getUser().isMe()) {//Self

            if (member.isJoined()) {
                //Admin
                if (member.isAdmin()) {
                    showAdminMenu(member);
                } else if (member.isGroupOwner()){
                    showParticipantMenu(member);
                } else{
                    //Joined
                    showMemberMenu(member);
                }
            }
        } else if (group.getSelfMember().isAdmin()) {
            //Admin
            if (!member.isGroupOwner()) {
                // Example: a local admin taps a joined non-owner member and gets the admin menu
                // with View, Message, Make Admin and Remove.
                showAdminMenu(member);
            } else {
                //Owner
                showMemberMenu(member);
            }
        } else if (group.getSelfMember().isGroupOwner()){
            // Reached only when the local member is owner but not admin; for another admin this
            // gives the option to remove admin rights.
            showParticipantMenu(member);
        } else {
            //Joined
            showMemberMenu(member);
        }
    }

    /**
     * Owner menu. The options depend on the tapped member: self gets Leave and Delete; an admin or
     * a joined member gets four items; a pending member gets three.
     */
    private void showParticipantMenu(final GroupMember member) {

        String[] options;
        if (member.getUser().isMe()){
            options = new String[] {"Leave Group", "Delete Group"};
        } else if (member.isAdmin()) {
            options = new String[] {
                    String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Message %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s's admin rights", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s", member.getUser().getDisplayNameOrStatus())
            };
        } else if (member.isJoined()) {
            //Joined
            options = new String[] {
                    String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Message %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Make %s Admin", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s", member.getUser().getDisplayNameOrStatus())
            };
        } else {
            //Pending
            options = new String[] {
                    String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Message %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s", member.getUser().getDisplayNameOrStatus())
            };
        }

        // The handler reads isMe(), isJoined() and isAdmin() when an item is tapped, so the third
        // item toggles admin rights based on the state at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The handler checks isMe() and isJoined() again when the item is tapped, not
                // when the menu was built.
                if (member.getUser().isMe()) {
                    // Self is owner
                    switch (which) {
                        // Owner leaving goes through leaveGroupAction, which for an owner opens
                        // the choose new owner dialog instead of sending a leave status.
                        case 0: {
                            //Leave Group
                            leaveGroupFor(member);
                            break;
                        } case 1: {
                            //Delete Group
                            deleteGroup(member);
                            break;
                        }
                    }
                } else if (member.isJoined()) {
                    //Admin and others
                    switch (which) {
                        // Indices match the four-item arrays: 0 View, 1 Message, 2 admin toggle, 3
                        // Remove.
                        case 0: {
                            openProfile(member);
                            break;
                        } case 1: {
                            //Message
                            openConversation(member);
                            break;
                        } case 2: {
                            //Make Admin
                            if (member.isAdmin()){
                                // The member is already an admin, so this item was listed as
                                // removing admin rights.
                                removeAdmin(member);
                            } else {
                                makeAdmin(member);
                            }
                            break;
                        } case 3: {
                            //Remove
                            removeParticipant(member);
                            break;
                        }
                    }
                } else {
                    //Non admin & Pending
                    switch (which) {
                        // Matches the three-item pending array, where Remove is at index 2.
                        case 0: {
                            openProfile(member);
                            break;
                        } case 1: {
                            //Message
                            openConversation(member);
                            break;
                        } case 2: {
                            //Remove
                            removeParticipant(member);
                            break;
                        }
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Shown when the owner tries to leave; the group needs another owner first, which
     * AddNewOwnerActivity handles.
     */
    private void showChooseNewOwnerDialog() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The positive case has no break and falls into the negative case's break,
                        // so launching the screen is its only effect.
                        AddNewOwnerActivity.launch(GroupDetails.this.group.getGroupId(), GroupDetails.this);
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.GroupDetails_choose_new_owner_alert_message).setPositiveButton(R.string.GroupDetails_choose_button_title, listener).setNegativeButton(R.string.GroupDetails_cancel_button_title, listener).show();
    }

    //region Group Actions

    private void leaveSelfGroup(){
        // Used by the Leave Group row; acts on the local member as stored in the group.
        leaveGroupAction(group.getSelfMember());
    }

    /**
     * Used from the participant menus when the tapped member is the local user.
     */
    private void leaveGroupFor(GroupMember groupMember){
        leaveGroupAction(groupMember);
    }

    /**
     * Order: connectivity first, then the null member check, then the owner check. For an owner,
     * the choose new owner dialog opens instead of a leave status being sent.
     */
    private void leaveGroupAction(GroupMember groupMember) {

        //If internet is not available display dialog
        if (!checkInternet()){
            return;
        }

        // A group without a self member ends here quietly, with no progress dialog shown.
        if (groupMember == null){
            return;
        }

        //Handle group owner
        if (groupMember.isGroupOwner()) {
            showChooseNewOwnerDialog();
            return;
        }

        //Show progress
        showProgress(getString(R.string.please_wait));

        //Leave group
        StatusModel statusModel = StatusModel.createGroupStatus(ProtocolCodes.MessageStatus.MBMessageStatusGroupLeft,AppLockManager.getInstance().getUserId(), group.getGroupId(), "", null);
        // The left status carries the local user id from AppLockManager, not an id from
        // groupMember; the progress dialog stays until a matching group status arrives.
        MessageStatusHandler.sendStatus(statusModel);
    }

    /**
     * Sends a deleted status for the whole group from the local user id. As with the other
     * actions, the dialog is cleared by the matching callback.
     */
    private void deleteGroup(GroupMember groupMember){

        //If internet is not available display dialog
        if (!checkInternet()){
            return;
        }

        //Show progress
        showProgress(getString(R.string.please_wait));

        //Delete group
        StatusModel statusModel = StatusModel.createGroupStatus(ProtocolCodes.MessageStatus.MBMessageStatusGroupDeleted,AppLockManager.getInstance().getUserId(), group.getGroupId(), "", null);
        MessageStatusHandler.sendStatus(statusModel);

    }

    /**
     * Shows the connection alert and returns false when offline; every network action returns
     * early on false, before any progress dialog.
     */
    private boolean checkInternet(){
        //If internet is not available display dialog
        if (!DialogUtils.isInternetAvailable()){
            DialogUtils.showAlert(getString(R.string.internet_connection_error), this);
            return false;
        }
        return true;
    }

    /**
     * Each member action passes getUser().getPhoto() to identify the member, here for the profile
     * screen.
     */
    private void openProfile(GroupMember groupMember){
        ProfileActivity.start(this, groupMember.getUser().getPhoto());
    }

    /**
     * Opens a one-to-one conversation with the tapped member, identified by the same getPhoto()
     * value.
     */
    private void openConversation(GroupMember groupMember){
        ConversationActivity.startForUser(this, groupMember.getUser().getPhoto());
    }

    /**
     * Grants admin rights. The target goes in a one-item list argument of the status.
     */
    private void makeAdmin(GroupMember groupMember){

        //If internet is not available display dialog
        if (!checkInternet()){
            return;
        }

        //Show progress
        showProgress(getString(R.string.please_wait));

        // The status takes a list, so one member becomes a list of size one.
        ArrayList<String> users = new ArrayList<>();
        users.add(groupMember.getUser().getPhoto());
        StatusModel statusModel = StatusModel.createGroupStatus(ProtocolCodes.MessageStatus.MBMessageStatusGroupAdminAdded,AppLockManager.getInstance().getUserId(), group.getGroupId(), "", users);
        MessageStatusHandler.sendStatus(statusModel);
    }

    /**
     * Mirrors makeAdmin with the admin removed status code and the same one-item list form.
     */
    private void removeAdmin(GroupMember groupMember){

        //If internet is not available display dialog
        if (!checkInternet()){
            return;
        }

        //Show progress
        showProgress(getString(R.string.please_wait));

        ArrayList<String> users = new ArrayList<>();
        users.add(groupMember.getUser().getPhoto());
        StatusModel statusModel = StatusModel.createGroupStatus(ProtocolCodes.MessageStatus.MBMessageStatusGroupAdminRemoved,AppLockManager.getInstance().getUserId(), group.getGroupId(), "", users);
        MessageStatusHandler.sendStatus(statusModel);
    }

    /**
     * Removes a member. Unlike the admin changes, the target goes in the string argument and the
     * list is null.
     */
    private void removeParticipant(GroupMember groupMember){

        //If internet is not available display dialog
        if (!checkInternet()){
            return;
        }

        //Show progress
        showProgress(getString(R.string.please_wait));

        StatusModel statusModel = StatusModel.createGroupStatus(ProtocolCodes.MessageStatus.MBMessageStatusGroupUserRemoved,AppLockManager.getInstance().getUserId(), group.getGroupId(), groupMember.getUser().getPhoto(), null);
        MessageStatusHandler.sendStatus(statusModel);
    }


    //endregion


    private void showAdminMenu(final GroupMember member) {
        // Admin menu. Like the owner menu, but self only gets Leave Group and the owner only gets
        // View and Message, so an admin cannot change the owner.
        String[] options;
        if (member.getUser().isMe()) {
            options = new String[] {"Leave Group"};
        } else if (member.isGroupOwner()) {
            //Owner
            options = new String[] {
                String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                String.format("Message %s", member.getUser().getDisplayNameOrStatus())
            };
        } else if (member.isAdmin()) {
            //Admin
            options = new String[]{
                    String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Message %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s's admin rights", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s", member.getUser().getDisplayNameOrStatus())
            };
        } else if (member.isJoined()){
            //Joined
            options = new String[] {
                    String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Message %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Make %s Admin", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s", member.getUser().getDisplayNameOrStatus())
            };
        }else {
            //Pending
            options = new String[] {
                    String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Message %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Remove %s", member.getUser().getDisplayNameOrStatus())
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // For a tapped owner the isJoined branch is used, but only indices 0 and 1 exist
                // in the owner's two-item array.
                if (member.getUser().isMe()) {
                    // Self
                    switch (which) {
                        case 0: {
                            //Leave Group
                            leaveGroupFor(member);
                            break;
                        }
                    }
                } else if (member.isJoined()) {
                    //Admin and others
                    switch (which) {
                        // Same index mapping as the owner menu: 0 View, 1 Message, 2 admin toggle
                        // by current isAdmin(), 3 Remove.
                        case 0: {
                            openProfile(member);
                            break;
                        } case 1: {
                            //Message
                            openConversation(member);
                            break;
                        } case 2: {
                            //Make Admin or Remove admin
                            if (member.isAdmin()){
                                removeAdmin(member);
                            } else {
                                makeAdmin(member);
                            }
                            break;
                        } case 3: {
                            //Remove
                            removeParticipant(member);
                            break;
                        }
                    }
                } else {
                    //Non admin & Pending
                    switch (which) {
                        case 0: {
                            openProfile(member);
                            break;
                        } case 1: {
                            //Message
                            openConversation(member);
                            break;
                        } case 2: {
                            //Remove
                            removeParticipant(member);
                            break;
                        }
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Menu for plain members: self can only leave; others can be viewed or messaged.
     */
    private void showMemberMenu(final GroupMember member) {
        String[] options;
        if (member.getUser().isMe()) {
            options = new String[] {"Leave Group"};
        } else {
            //Non admin
            options = new String[] {
                    String.format("View %s", member.getUser().getDisplayNameOrStatus()),
                    String.format("Message %s", member.getUser().getDisplayNameOrStatus())
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (member.getUser().isMe()) {
                    //Self
                    switch (which) {
                        case 0: {
                            //Leave Group
                            leaveGroupFor(member);
                            break;
                        }
                    }
                } else {
                    // Indices 0 and 1 match the two-item array built for other members.
                    switch (which) {
                        case 0: {
                            openProfile(member);
                            break;
                        } case 1: {
                            //Message
                            openConversation(member);
                            break;
                        }
                    }
                }

            }
        });
        builder.show();
    }

    /**
     * Reads the group and its member list from the model using the intent's group id, then fills
     * the creator line and the rest of the screen.
     */
    public void loadGroup() {
        String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        group = Group.findGroup(groupId, null);
        // The adapter reloads this list with the same call in reloadParticipants, so the two
        // sources stay consistent.
        participants = GroupMember.findLeftMembers(groupId, null);

        // The creator line needs the owner's name, so it is hidden when no owner member is found.
        if (group.getOwnerMember() != null) {

            // The pattern gives a two-digit day, short month name, four-digit year, 12-hour time
            // and an AM/PM marker.
            String creationDate = DateFormatter.formatDate(group.getCreationDate(), "dd MMM yyyy hh:mm a");
            String creationBy = String.format(getResources().getString(R.string.group_creation_by_date), group.getOwnerMember().getUser().getFullName(), creationDate);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(creationBy);
        } else {
            statusText.setVisibility(View.GONE);
        }

        // loadGroup sets the creator line only here; refreshUi redraws everything else and runs
        // again on each update.
        refreshUi();
    }

    /**
     * Redraws every part that can change from group state, and is called after loading, on resume,
     * on matching updates and after the save-media write.
     */
    private void refreshUi() {

        nameEdit.setText(group.getGroupName());
        // Puts the cursor at the end of the name so typing appends to it.
        nameEdit.setSelection(nameEdit.getText().length());
        // Reloads participants from the model before the header count below reads
        // participants.size().
        participantsAdapter.reloadParticipants();

        // The archived flag holds the auto-save-media choice that setAutoSaveMedia writes, so true
        // shows the default (on) text.
        if (group.isArchived()) {
            saveMediaText.setText(R.string.save_media_default);
        } else {
            saveMediaText.setText(R.string.save_media_never);
        }

        // Example: five members give the count form with "5"; an empty list uses the plain header.
        if (participants.isEmpty()) {
            participantsHeader.setText(R.string.group_participants);
        } else {
            String text = String.format(getResources().getString(R.string.group_participants_with_count), String.valueOf(participants.size()));
            participantsHeader.setText(text);
        }

        // Only a joined local member may rename, change the photo or leave.
        if (group.getSelfMember().isJoined()) {
            nameEdit.setFocusable(true);
            editNameButton.setVisibility(View.VISIBLE);
            uploadImageButton.setVisibility(View.VISIBLE);
            leaveGroupLayout.setVisibility(View.VISIBLE);
        } else {
            nameEdit.setFocusable(false);
            editNameButton.setVisibility(View.GONE);
            uploadImageButton.setVisibility(View.GONE);
            leaveGroupLayout.setVisibility(View.GONE);
        }

        // Owners and admins may add participants; other members don't see the row.
        if (group.getSelfMember().isGroupOwner() || group.getSelfMember().isAdmin()) {
            addParticipantsLayout.setVisibility(View.VISIBLE);
        } else {
            addParticipantsLayout.setVisibility(View.GONE);
        }
        // getGroupSubject is the photo source for Glide; an empty or failed load shows the group
        // placeholder.
        GlideHelper.glideWith(this).load(group.getGroupSubject()).placeholder(R.drawable.ic_group_big_placeholder).error(R.drawable.ic_group_big_placeholder).into(groupImage);
    }

    /**
     * Looks up a Contact for each participant by getPhoto(); participants with no matching contact
     * are left out. AddRemoveParticipantsView receives the result.
     */
    private ArrayList<Contact> buildContactList() {
        ArrayList<Contact> contacts = new ArrayList<>();
        Contact c;
        for (GroupMember u : participants) {
            c = Contact.findByUserNumber(u.getUser().getPhoto(), null);
            // Members without a local contact are skipped, so the list can be shorter than
            // participants.
            if (c != null) {
                contacts.add(c);
            }
        }
        return contacts;
    }

    /**
     * Single dispatcher for all views registered in bindViews; an id with no case is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditName:
                focusNameField();
                break;
            case R.id.btnUploadImage:
                showPhotoOptions();
                break;
            case R.id.groupProfileImage:
                showFullScreenImage(group.getGroupSubject());
                break;
            case R.id.lyAddParticipants:
                // This activity is passed as the callback, so the selected numbers come back
                // through onStringList.
                AddRemoveParticipantsView.start(this, this.group.getGroupId(), this, new ArrayList<Contact>(buildContactList()));
                break;
            case R.id.lyCustomnotif:
                CustomNotification.startForGroup(this, group.getGroupId());
                break;
            case R.id.lyMedia:
                SharedMediaActivity.startForGroup(this, group.getGroupId());
                break;
            case R.id.lySavemtc:
                showSaveMediaDialog();
                break;
            case R.id.lyLeaveGroup:
                showLeaveGroupDialog();
                break;
            case R.id.lyClearchat:
                showClearChatDialog();
                break;
        }
    }

    /**
     * Moves focus to the name field and toggles the soft keyboard, so the user can type and finish
     * with the Done action.
     */
    public void focusNameField() {
        nameEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the toggle is guarded.
        if (imm != null) {
            imm.toggleSoftInput(0, 1);
        }
    }

    /**
     * Without a group photo, the short list hides View and Remove, so indices 2 and 3 can only be
     * chosen when a photo exists.
     */
    private void showPhotoOptions() {
        CharSequence[] photoOptions;
        if (TextUtils.isEmpty(group.getGroupSubject())) {
            photoOptions = photoOptionsNoRemove;
        } else {
            photoOptions = this.photoOptions;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(photoOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Camera goes through the permission request; the gallery needs no permission
                // here.
                if (which == 0) {
                    requestCameraPermission();
                } else if (which == 1) {
                    pickFromGallery();
                } else if (which == 2) {
                    showFullScreenImage(group.getGroupSubject());
                } else if (which == 3) {
                    // Removal is an upload with an empty URL and no bytes.
                    removePhoto("");
                }
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Asks for camera and storage with a rationale; onPermissionsGranted receives the granted
     * list.
     */
    public void  requestCameraPermission() {

        PermissionHelper.with(this)
                .setPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}).enableRationale()
                .setRationale(getString(R.string.zapbuddy_needs_access_to_your_camera), new int[]{R.drawable.ic_camera_white})
                .onGranted(this::onPermissionsGranted).request();
    }

    /**
     * Only the camera grant is needed to continue, so a denied storage grant still lets takePhoto
     * run.
     */
    private void onPermissionsGranted(List<String> granted) throws Exception {
        if (granted.contains(Manifest.permission.CAMERA)) {
            takePhoto();
        }
    }

    /**
     * Request code 1 shares the crop handling with the camera's request code 0 in
     * onActivityResult.
     */
    public void pickFromGallery() {
        startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    /**
     * Creates a temp file in the external cache for the camera to write into, then starts the
     * capture with request code 0.
     */
    private void takePhoto() {
        try {
            // If creation throws, the exception is logged and tempCaptureFile keeps its earlier
            // value.
            tempCaptureFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The output extra is attached only when a file exists and a camera activity resolves; the
        // capture starts either way.
        if (tempCaptureFile != null && cameraIntent.resolveActivity(getPackageManager()) != null) {
            Uri outputUri = FileUris.getFileUri(this, tempCaptureFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }

        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Decodes the cropped image off the main thread, then on the main thread shows it as the
     * preview and uploads it.
     */
    private void cropAndUploadPhoto(final Intent imageData) {
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected void onPostExecute(byte[] imageBytes) {
                // Connectivity is checked before the decode result, so when offline the connection
                // alert shows even if decoding failed.
                if (!DialogUtils.isInternetAvailable()){
                    DialogUtils.showAlert(getString(R.string.internet_connection_error), GroupDetails.this);
                    return;
                }
                if (imageBytes != null) {
                    pendingPhoto = imageBytes;
                    // Memory and disk caches are skipped so Glide shows the new bytes instead of
                    // an earlier cached image.
                    GlideHelper.glideWith(GroupDetails.this).load(pendingPhoto).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(groupImage);
                    uploadGroupPhoto("", pendingPhoto);
                    return;
                }
                DialogUtils.showAlert(GroupDetails.this.getResources().getString(R.string.error_setting_photo), GroupDetails.this);
            }

            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    // Crop.getOutput reads the cropped file's URI from the result intent; a decode
                    // failure is logged and gives null, which onPostExecute reports as an error.
                    return ImageDecoder.decode(GroupDetails.this, Crop.getOutput(imageData), new ImageOptions()).toByteArray();
                } catch (ImageDecodeException e) {
                    Log.w(GroupDetails.TAG, e);
                    return null;
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Chains camera or gallery into a square crop, then passes the crop result to
     * cropAndUploadPhoto.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (RESULT_CANCELED) ends handling for every request code.
        if (resultCode == 0) {
            return;
        }
        final Uri outputUri;
        switch (requestCode) {
            case 0:
            case 1:
                // Only RESULT_OK (-1) continues; the crop writes to a fixed "cropped" file in the
                // internal cache, overwriting the previous one.
                if (resultCode == -1) {
                    outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Uri inputUri = data != null ? data.getData() : null;
                    // Gallery results carry the picked URI in data; camera results that wrote to
                    // EXTRA_OUTPUT can lack it, so the temp capture file is used instead.
                    if (inputUri == null && tempCaptureFile != null) {
                        inputUri = Uri.fromFile(tempCaptureFile);
                    }
                    // The crop screen's result comes back through this method as a later call.
                    Crop.of(inputUri, outputUri).asSquare().start(this);
                    return;
                }
                return;
            // Results with request code 6709 are sent to cropAndUploadPhoto, which reads the
            // cropped output from the intent.
            case 6709:
                if (resultCode == -1) {
                    cropAndUploadPhoto(data);
                    return;
                }
                return;
            default:
                return;
        }

    }

    /**
     * Passes permission results to PermissionHelper, which calls the onGranted callback set in
     * requestCameraPermission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * An empty or null URL does nothing; otherwise the preview screen receives it under the
     * "imageURL" key.
     */
    private void showFullScreenImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Intent i = new Intent(this, ProfileImagePreviewActivity.class);
            Bundle data = new Bundle();
            data.putString("imageURL", imageUrl);
            i.putExtras(data);
            startActivity(i);
        }
    }

    /**
     * Kept separate from uploading so removal and new photos share one dispatch path.
     */
    private void removePhoto(String photoUrl) {
        uploadGroupPhoto(photoUrl, null);
    }

    /**
     * Shows the progress dialog and dispatches one image update for this group; the dialog stays
     * until a matching group update arrives.
     */
    private void uploadGroupPhoto(String photoUrl, byte[] photoData) {

        //Show progress
        progressDialog = DialogUtils.createProgressDialog( getString(R.string.please_wait), true, this);
        progressDialog.show();
        // For a new photo the URL is empty and the bytes are set; for removal both are empty or
        // null.
        UpdateProcessor.dispatchUpdate(UpdateModel.createImageUpdate(photoUrl, photoData, "", group.getGroupId()));
        // The capture file is deleted once the photo has been dispatched; the field still refers
        // to the deleted file afterwards.
        if (tempCaptureFile != null) {
            tempCaptureFile.delete();
        }
    }

    /**
     * Single-choice dialog over the archived flag: index 0 means auto-save on, index 1 means
     * never.
     */
    private void showSaveMediaDialog() {
        boolean savePhotos = group.isArchived();
        CharSequence[] items = new CharSequence[]{"Default (On)", "Never"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Automatically save photos and videos you receive to Camera Roll.");
        // Preselects the current state, so reopening shows the stored choice.
        builder.setSingleChoiceItems(items, savePhotos ? 0 : 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                GroupDetails.this.setAutoSaveMedia(whichButton);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void showClearChatDialog(){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int choice) {
                // Yes clears the chat with its media, No without (ConversationActivity.clearChat).
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ConversationActivity.clearChat(null, group.getGroupId(), true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        ConversationActivity.clearChat(null, group.getGroupId(), false);
                        break;
                }
            }
        };

        // Cancelling by back or by tapping outside calls neither branch, so nothing is cleared.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.GroupDetails_clear_media_message).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
    }

    /**
     * Confirmation before leaveSelfGroup; No and cancel do nothing.
     */
    private void showLeaveGroupDialog(){

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // No break follows, so control falls into the negative case's break and
                        // nothing else runs.
                        leaveSelfGroup();
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.GroupDetails_leave_group_alert_message)).setPositiveButton(getString(R.string.yes), listener).setNegativeButton(getString(R.string.no), listener).show();
    }

    /**
     * Writes the auto-save choice to the group's archived flag in an asynchronous Realm
     * transaction, then refreshes the UI.
     */
    private void setAutoSaveMedia(int choice) {
        final String groupId = group.getGroupId();
        // Example: choice 0 ("Default (On)") stores true, choice 1 ("Never") stores false.
        final Boolean save = choice == 0;
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Inside the transaction the group must be looked up with the transaction's realm,
                // not read from the activity's group field.
                Group.findGroup(groupId, realm).setArchived(save);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The instance opened above is closed on both the success and the error path, so
                // each getDefaultInstance call is matched by one close.
                GroupDetails.this.refreshUi();
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // On failure the flag is unchanged and the UI is not refreshed.
                realm.close();
            }
        });
    }

    /**
     * Only the Done action submits a rename; other editor actions fall through to return false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // A name of only spaces counts as empty; it is rejected with an alert and nothing is
            // sent.
            if (v.getText().toString().trim().isEmpty()) {
                DialogUtils.showAlert(getString(R.string.GroupDetailsActivity_invalid_group_name), this);
                return false;
            }
            //If internet is not available display dialog
            if (!checkInternet()){
                return false;
            }
            //Show progress
            showProgress(getString(R.string.please_wait));
            // The typed text is passed through DialogUtils.encodeText before dispatch, and the
            // progress dialog stays until the matching group update arrives.
            UpdateProcessor.dispatchUpdate(UpdateModel.createNameUpdate(DialogUtils.encodeText(v.getText().toString()), group.getGroupId()));
        }
        // Returns false in every case, so the event is not marked as consumed and the editor's
        // default handling still runs.
        return false;
    }

    /**
     * Receives the numbers chosen in AddRemoveParticipantsView. The parameter shadows the
     * participants field, so inside this method it means the chosen numbers.
     */
    @Override
    public void onStringList(ArrayList<String> participants) {

        // An empty selection returns before the connectivity check, so no alert shows for it.
        if (participants.isEmpty()){
            return;
        }

        //If internet is not available display dialog
        if (!checkInternet()){
            return;
        }

        ArrayList<String> approvedParticipants = new ArrayList<String>();

        for (String userNumber : participants) {

            //Skip self
            if (Contact2.findByNumber(userNumber, null).isMe()) {
                // Example: for A (self), B (already joined) and C (has left), only C is invited; A
                // is skipped here, and B is skipped because its member record exists and hasn't
                // left.
                continue;
            }

            // A null result means the number never belonged to this group.
            GroupMember groupMember = GroupMember.findMember(userNumber, group.getGroupId(), null);

            //New user
            if (groupMember == null) {
                approvedParticipants.add(userNumber);
            }
            //User left
            else if (groupMember.hasLeft()) {
                approvedParticipants.add(userNumber);
            }
        }

        // When every chosen number is filtered out, no progress dialog shows and no status is
        // sent.
        if (!approvedParticipants.isEmpty()) {

            //Show progress
            showProgress(getString(R.string.please_wait));

            //Add members
            StatusModel statusModel = StatusModel.createGroupStatus(ProtocolCodes.MessageStatus.MBMessageStatusGroupUserInvited,AppLockManager.getInstance().getUserId(), this.group.getGroupId(), "", approvedParticipants);
            MessageStatusHandler.sendStatus(statusModel);
        }
    }

    /**
     * Inner adapter over the outer participants field, so it and the header count in refreshUi
     * always read the same list.
     */
    public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantViewHolder> {

        private ItemClickListener clickListener;

        public ParticipantsAdapter(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.participants_list, parent, false);
            final ParticipantViewHolder holder =  new ParticipantViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, so it stays correct after
                    // reloads move rows.
                    clickListener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ParticipantViewHolder holder, int position) {
            // Binds rows from the outer participants list, which reloadParticipants may have
            // replaced since the last bind.
            bindParticipant(participants.get(position), holder);
        }

        private void bindParticipant(GroupMember participant, ParticipantsAdapter.ParticipantViewHolder holder) {

            holder.nameText.setText(participant.getUser().getDisplayNameOrStatus());
            // The second line shows getDecodedPhotoThumbnail text for the member's user.
            holder.userStatusText.setText(participant.getUser().getDecodedPhotoThumbnail());

            // Badge precedence: owner, then admin, then pending (neither joined nor left); any
            // other member gets no badge.
            if (participant.isGroupOwner()){
                holder.adminStatusText.setVisibility(View.VISIBLE);
                holder.adminStatusText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.adminStatusText.setText(R.string.group_super_admin);
            } else if (participant.isAdmin()) {
                holder.adminStatusText.setVisibility(View.VISIBLE);
                holder.adminStatusText.setTextColor(getResources().getColor(R.color.colorThemeLight));
                holder.adminStatusText.setText(R.string.group_admin);
            } else if (!participant.isJoined() && !participant.hasLeft()) {
                // Pending means invited but not yet joined and not departed.
                holder.adminStatusText.setVisibility(View.VISIBLE);
                holder.adminStatusText.setTextColor(getResources().getColor(R.color.gray));
                holder.adminStatusText.setText(R.string.group_user_pending);
            } else {
                holder.adminStatusText.setVisibility(View.GONE);
            }

            // Resets the avatar so a recycled row doesn't show the previous member's image while
            // Glide loads.
            holder.avatarImage.setImageResource(R.drawable.ic_person);

            //Load avatar
            String uid = participant.getUser().getNicknameOrEmpty();
            // getNicknameOrEmpty is the Glide source; an empty or failed load ends on the person
            // placeholder, cropped to a circle.
            GlideHelper.glideWith(holder.itemView).load(uid).placeholder(R.drawable.ic_person).circleCrop().error(R.drawable.ic_person).into(holder.avatarImage);
        }

        @Override
        public int getItemCount() {
            // Counts the outer list, so it follows the latest reloadParticipants call.
            return participants.size();
        }

        /**
         * Re-queries members for the current group and rebinds every row; refreshUi calls this
         * before it reads the list size.
         */
        public void reloadParticipants(){
            participants = GroupMember.findLeftMembers(group.getGroupId(), null);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's four views so binding doesn't search the layout again.
         */
        public class ParticipantViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView adminStatusText;
            public TextView userStatusText;
            public ImageView avatarImage;

            public ParticipantViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.fname);
                adminStatusText = v.findViewById(R.id.tvAdminStatus);
                userStatusText = v.findViewById(R.id.tvUserStatus);
                avatarImage = v.findViewById(R.id.circleViewChatWindow);
            }
        }
    }

}
