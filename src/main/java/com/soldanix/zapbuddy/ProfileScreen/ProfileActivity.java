/*
 * Shows and edits one contact's profile: name, the getPhoto() value, status text, the media
 * auto-save choice, block state, notification mute and image. The contact is looked up from the
 * "userNumber" extra into the static field in initViews and again on every onResume, and
 * refreshViews repaints every widget from that field. Each async Realm write, the HTTP profile
 * response and UpdateProcessor's onMessages callback call refreshViews once they succeed. onCreate
 * registers the activity with UpdateProcessor's listeners and sends a profile request, and
 * onDestroy removes the registration and cancels the request. Blocking goes through
 * UpdateProcessor.dispatchUpdate behind a progress dialog that onMessages dismisses.
 */
package com.soldanix.zapbuddy.ProfileScreen;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.ProfileScreen.ProfileImagePreviewActivity;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.ProfileScreen.CustomNotification.CustomNotification;
import com.soldanix.zapbuddy.ProfileScreen.SharedMedia.SharedMediaActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MessageListCallback, HttpRequest.ResponseListener {
    private LinearLayout customNotificationLayout;
    private LinearLayout mediaLayout;
    private LinearLayout saveMediaLayout;
    private LinearLayout blockLayout;
    private LinearLayout clearChatLayout;

    /**
     * Displays the auto-save media label, not an e-mail; see refreshViews.
     */
    private TextView emailText;
    /**
     * Displays contact.getPhoto().
     */
    private TextView phoneText;
    /**
     * Displays contact.getDecodedPhotoThumbnail().
     */
    private TextView statusText;
    private TextView blockText;
    private TextView nameText;

    /**
     * This field is static, so every ProfileActivity reads the contact set by the most recent
     * initViews or onResume.
     */
    public static Contact2 contact;
    private ImageView profileImage;
    private Switch muteSwitch;

    private ImageButton videoCallButton;
    private ImageButton chatButton;
    private ImageButton audioCallButton;

    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;

    /**
     * Created anew for each block or unblock, and dismissed by onMessages once an update flagged
     * isCurrentUser arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null when sendProfileRequest returns early, which is why onDestroy and onBackPressed
     * check it before cancelling.
     */
    private RequestController requestSender;

    private static final String LOG_TAG = "ProfileActivity";

    /**
     * Puts the "userNumber" extra that both initViews and onResume use to look up the contact.
     */
    public static void start(Context context, String userNumber) {
        Intent intent = new Intent(context, ProfileActivity.class);

        intent.putExtra("userNumber", userNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        // Registering here must be paired with the removal in onDestroy; otherwise the
        // UpdateProcessor singleton's list would keep this finished activity and call refreshViews
        // on it.
        UpdateProcessor.getInstance().listeners.add(this);


        // The order matters: initViews binds the views and sets contact, refreshViews reads both,
        // and sendProfileRequest needs contact.
        initViews();
        refreshViews();
        sendProfileRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks the contact up again on every resume and overwrites the shared static field, so
        // this instance repaints from fresh data even if another ProfileActivity replaced it.
        contact = Contact2.findByNumber(getIntent().getStringExtra("userNumber"), null);
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UpdateProcessor.getInstance().listeners.remove(this);
        if (requestSender != null) {
            // Clearing the listener before cancelling keeps a late response from reaching
            // onSuccess after destruction.
            requestSender.clearListener();
            requestSender.cancelRequest();
        }
    }

    private void initViews() {


        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        collapsingToolbar.setTitle(" ");

        profileImage = (ImageView) findViewById(R.id.userProfileImage);
        customNotificationLayout = (LinearLayout) findViewById(R.id.customnotifly);
        mediaLayout = (LinearLayout) findViewById(R.id.medialy);
        saveMediaLayout = (LinearLayout) findViewById(R.id.savemtcly);
        blockLayout = (LinearLayout) findViewById(R.id.blockconly);
        clearChatLayout = (LinearLayout) findViewById(R.id.clearchatly);
        emailText = (TextView) findViewById(R.id.emailtv);
        phoneText = (TextView) findViewById(R.id.phonenumtv);
        statusText = (TextView) findViewById(R.id.statustv);
        videoCallButton = (ImageButton) findViewById(R.id.imageButtonVideoCall);
        chatButton = (ImageButton) findViewById(R.id.imageButtonChat);
        audioCallButton = (ImageButton) findViewById(R.id.imageButtonAudioCall);
        blockText = (TextView) findViewById(R.id.textViewBlockContact);
        muteSwitch = (Switch) findViewById(R.id.switchMuteNotifications);
        nameText = (TextView) findViewById(R.id.textViewName);

        profileImage.setOnClickListener(this);
        customNotificationLayout.setOnClickListener(this);
        mediaLayout.setOnClickListener(this);
        saveMediaLayout.setOnClickListener(this);
        blockLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        audioCallButton.setOnClickListener(this);
        muteSwitch.setOnCheckedChangeListener(this);

        // This must run before refreshViews in onCreate, which dereferences contact.
        contact = Contact2.findByNumber(getIntent().getStringExtra("userNumber"), null);
    }

    private void sendProfileRequest() {
        // No request is sent for a hidden, muted or own contact, and requestSender then stays
        // null.
        if (contact.isHidden() || contact.isMuted() || contact.isOwnContact())
            return;

        // Builds a one-element JSON array whose object holds the own contact's getPhoto() as
        // "userNumber" and this contact's getPhoto() as "userId".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userNumber", Contact2.findOwnContact((Realm) null).getPhoto());
            jsonObject.put("userId", contact.getPhoto());

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            // Passes this activity as the listener, so the reply arrives in onSuccess or onError.
            requestSender = new RequestController(this);

            // The second argument is obtained at run time by EmojiConfig.decrypt from a constant
            // string.
            requestSender.postJson(
                    jsonArray.toString(),
                    EmojiConfig.getInstance().decrypt("4GsjA7hyV+ePiSoGY8u5Yw=="));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending profile request while the activity finishes, so its handler does not
        // start a Realm write afterwards.
        if (requestSender != null) {
            requestSender.clearListener();
            requestSender.cancelRequest();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed so it cancels the request as well.
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customnotifly:
                CustomNotification.startForUser(this, contact.getPhoto());
                break;

            case R.id.medialy:
                SharedMediaActivity.startForUser(this, contact.getPhoto());
                break;

            case R.id.savemtcly:
                showSaveMediaDialog();
                break;

            case R.id.blockconly:
                showBlockDialog();
                break;

            case R.id.clearchatly:
                showClearChatDialog();
                break;
            case R.id.userProfileImage:
                showFullScreenImage(contact.getNicknameOrEmpty());
                break;
            case R.id.imageButtonVideoCall:
                startVideoCall();
                break;
            case R.id.imageButtonChat:
                openChat();
                break;
            case R.id.imageButtonAudioCall:
                startAudioCall();
                break;
        }
    }

    private void showFullScreenImage(String URl) {

        // Returns early on an empty or null value, so the placeholder image never opens a preview.
        if(TextUtils.isEmpty(URl))
            return;

        Intent intent = new Intent(this, ProfileImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", URl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startVideoCall(){
        // isArchived() is the blocked state here, since refreshViews labels it "unblock"; a
        // blocked contact gets the unblock prompt instead of a call.
        if(contact.isArchived()){
            showUnblockPrompt();
        }else{
            // Refuses to start a call while a sticky ActiveCall event exists and shows a message
            // instead; unlike InfoWindowActivity, this screen stays open.
            if(org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ActiveCall.class) == null){
                CallLauncher.startCall(this, contact, true);
            }else{
                DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), this);
            }
        }
    }

    private void startAudioCall(){
        if(contact.isArchived()){
            showUnblockPrompt();
        }else{
            if(org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ActiveCall.class) == null){
                CallLauncher.startCall(this, contact, false);
            }else{
                DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every permission result unchanged to PermissionHelper.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void showUnblockPrompt(){
        // One listener serves both buttons, and only the positive button acts.
        DialogInterface.OnClickListener unblockUser = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i == AlertDialog.BUTTON_POSITIVE){
                    blockOrUnblockContact();
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.unblock_this_contact_to_make_call)
                .setPositiveButton(R.string.unblock, unblockUser)
                .setNegativeButton(R.string.cancel, unblockUser).show();
    }

    private void openChat(){
        ConversationActivity.startForUser(this, contact.getPhoto());
    }

    private void showSaveMediaDialog(){
        // Item 0 is "Default (On)" and item 1 is "Never". isAutoSaveMedia() is read here as the
        // auto-save flag, matching the label chosen in refreshViews.
        int checkedItem = contact.isAutoSaveMedia() ? 0 : 1;
        // The item index becomes `which` in saveMediaSetting, where 0 stores true and 1 stores
        // false.
        CharSequence[] items = {"Default (On)","Never"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.ProfileActivity_auto_save_photo_video_to_camera_roll);
        dialog.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking an item saves it at once and closes the dialog without asking for
                // confirmation.
                saveMediaSetting(which);
                dialog.dismiss();
            }
        });
        dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showBlockDialog(){
        // The message follows the current state, so the same Yes button blocks an unblocked
        // contact and unblocks a blocked one.
        int message = contact.isArchived() ? R.string.ChatView_un_block_user_message : R.string.ChatView_block_user_message;

        DialogInterface.OnClickListener blockUser = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i == AlertDialog.BUTTON_POSITIVE){
                    blockOrUnblockContact();
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setMessage(message).setPositiveButton(R.string.yes, blockUser)
                .setNegativeButton(R.string.no, blockUser).show();
    }

    private void showClearChatDialog(){
        DialogInterface.OnClickListener clearChat = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i == AlertDialog.BUTTON_POSITIVE){
                    // Confirming only opens the second dialog, and the chat is cleared there.
                    showClearMediaDialog();
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.ChatView_clear_chat_message).setPositiveButton(R.string.yes, clearChat)
                .setNegativeButton(R.string.no, clearChat).show();
    }

    private void showClearMediaDialog(){
        DialogInterface.OnClickListener deleteMedia = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch(i)
                {
                    // Both answers clear the chat and differ only in the third argument, true for
                    // Yes and false for No; cancelling with back or an outside tap clears nothing.
                    case AlertDialog.BUTTON_POSITIVE:
                        ConversationActivity.clearChat(contact.getPhoto(), null, true);
                        break;

                    case AlertDialog.BUTTON_NEGATIVE:
                        ConversationActivity.clearChat(contact.getPhoto(), null, false);
                        break;
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.ProfileActivity_clear_media_message).setPositiveButton(R.string.yes, deleteMedia)
                .setNegativeButton(R.string.no, deleteMedia).show();
    }

    private void saveMediaSetting(int which){
        // Copies the key into a String, because the background transaction has to look the contact
        // up again in its own Realm instead of touching objects owned by this thread.
        final String userNumber = contact.getPhoto();
        final Boolean autoSave = which == 0 ? true : false;

        // The instance opened here is closed in both the success and the error callback; the write
        // itself uses the realm passed to execute.
        final Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                    Contact2.findByNumber(userNumber, realm).setAutoSaveMedia(autoSave);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                asyncRealm.close();
                refreshViews();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                asyncRealm.close();
            }
        });
    }

    private void blockOrUnblockContact(){
        // The dialog stays up until onMessages receives an update that reports isCurrentUser.
        progressDialog =DialogUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();
         // A blocked (archived) contact gets an unblock update that also carries isHidden(); any
         // other contact gets a block update.
         UpdateModel update =
                 contact.isArchived() ?
                 UpdateModel.createUnblockUpdate(contact.getPhoto(), contact.isHidden()) :
                 UpdateModel.createBlockUpdate(contact.getPhoto());
        UpdateProcessor.dispatchUpdate(update);
    }

    /**
     * Repaints every widget from the static contact, so initViews must already have bound the
     * views and set contact.
     */
    private void refreshViews() {

        nameText.setText(contact.getDisplayNameOrStatus());
        phoneText.setText(contact.getPhoto());
        statusText.setText(contact.getDecodedPhotoThumbnail());

        // A muted contact loses the chat, call and block controls; sendProfileRequest also skips
        // muted contacts.
        if(contact.isMuted()){
            audioCallButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            blockLayout.setVisibility(View.GONE);
        }else{
            audioCallButton.setVisibility(View.VISIBLE);
            videoCallButton.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            blockLayout.setVisibility(View.VISIBLE);
        }

        if (contact.isAutoSaveMedia()) {
            emailText.setText(R.string.save_media_default);
        } else {
            emailText.setText(R.string.save_media_never);
        }

        if (contact.isArchived()) {
            blockText.setText(R.string.unblock_contact);
        } else {
            blockText.setText(R.string.block_contact);
        }

        // Because the listener is attached in initViews, this fires onCheckedChanged whenever the
        // stored value differs from the switch, and that handler writes the same value back; the
        // next refresh finds them equal, so the cycle stops.
        muteSwitch.setChecked(contact.getContactInfo().isNotificationsMuted());

        GlideHelper.glideWith(this).load(contact.getNicknameOrEmpty()).placeholder(R.drawable.ic_person_big_placeholder).error(R.drawable.ic_person_big_placeholder).into(profileImage);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // The instance opened here is closed only in the mute transaction's success or error
        // callback.
        final Realm realm = Realm.getDefaultInstance();
        final String userNumber = contact.getPhoto();
        switch (buttonView.getId()) {
            case R.id.switchMuteNotifications:
                    realm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            Contact2.findByNumber(userNumber, realm).getContactInfo()
                                    .setNotificationsMuted(isChecked);
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            realm.close();
                            // The switch already shows isChecked, so this does not fire the
                            // listener again.
                            muteSwitch.setChecked(isChecked);
                                refreshViews();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            realm.close();
                        }
                    });
                break;
        }
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> processQueue) {
        // The progress dialog is dismissed at most once per batch, when any update is for the
        // current user, but the views refresh for every batch.
        for(UpdateModel m : processQueue){
            if(m.isCurrentUser()){
                DialogUtils.dismissProgressDialog(progressDialog);
                break;
            }
        }
        refreshViews();
    }

    @Override
    public void onSuccess(JSONObject responseBody, int responseCode) {
        try {
            // The reply's "response" field is decrypted into a JSON array, and an empty array
            // makes getJSONObject(0) throw a JSONException, which the outer catch absorbs without
            // writing anything.
            String decryptedResponse = EmojiConfig.getInstance().decrypt(String.valueOf(responseBody.get("response")));

            final JSONObject contactJson = new JSONArray(decryptedResponse).getJSONObject(0);

            final Realm asyncRealm = Realm.getDefaultInstance();
            asyncRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // A parse failure is caught inside execute, so the transaction still commits
                    // and onSuccess still refreshes.
                    try {
                        Contact2.updateFromJson(contactJson, realm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    asyncRealm.close();
                    refreshViews();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    asyncRealm.close();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {}
}
