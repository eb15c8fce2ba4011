/*
 * Shows a small popup for either one contact or one group, with its title, its image and shortcut
 * buttons. A caller opens it through startForUser or startForGroup, and each of these puts a
 * single extra on the intent. bindViews chooses group mode when the "groupId" extra is non-empty
 * and otherwise looks up the contact, storing the result in one of the two fields. isGroupChat
 * then derives the mode from whether contactInfo is null. onClick routes each button to a handler,
 * and most handlers finish the popup after acting.
 */
package com.soldanix.zapbuddy.ProfileScreen;

import app.model.Contact2;
import app.model.Group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.ProfileScreen.ProfileImagePreviewActivity;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.ChatWindow.GroupChat.GroupDetails;
import com.soldanix.zapbuddy.R;

public class InfoWindowActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds the group only in group mode and stays null for a contact.
     */
    private Group groupInfo;
    /**
     * Holds the contact only in contact mode; isGroupChat treats null here as group mode.
     */
    private Contact2 contactInfo;

    /**
     * Opens the popup in contact mode, since bindViews reads "userNumber" only when no non-empty
     * "groupId" is present.
     */
    public static void startForUser(Context context, String userNumber){
        Intent intent = new Intent(context, InfoWindowActivity.class);

        intent.putExtra("userNumber", userNumber);
        context.startActivity(intent);
    }

    /**
     * Opens the popup in group mode; the "groupId" extra takes precedence over any "userNumber"
     * extra.
     */
    public static void startForGroup(Context context, String groupId){
        Intent intent = new Intent(context, InfoWindowActivity.class);

        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_window);

        bindViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        this.finish();
        return true;
    }

    private void bindViews() {

        ImageView imageViewProfile = (ImageView) findViewById(R.id.imageViewProfile);
        ImageButton imageButtonChat = (ImageButton) findViewById(R.id.imageButtonMessage);
        ImageButton imageButtonAudioCall = (ImageButton) findViewById(R.id.imageButtonAudioCall);
        ImageButton imageButtonVideocall = (ImageButton) findViewById(R.id.imageButtonVideoCall);
        ImageButton imageButtonInfo = (ImageButton) findViewById(R.id.imageButtonInfo);
        TextView groupTitle = (TextView) findViewById(R.id.textViewTitle);

        imageViewProfile.setOnClickListener(this);
        imageButtonChat.setOnClickListener(this);
        imageButtonAudioCall.setOnClickListener(this);
        imageButtonVideocall.setOnClickListener(this);
        imageButtonInfo.setOnClickListener(this);

        String groupID = getIntent().getStringExtra("groupId");
        String contactNumber = getIntent().getStringExtra("userNumber");

        // An empty or missing groupId falls through to contact mode, so an intent that carries
        // both extras opens as a group.
        if (!TextUtils.isEmpty(groupID)){
            // Calls are offered only for contacts; hiding these buttons means startVoiceCall and
            // startVideoCall, which use contactInfo, run only in contact mode.
            imageButtonAudioCall.setVisibility(View.GONE);
            imageButtonVideocall.setVisibility(View.GONE);

            groupInfo = Group.findGroup(groupID, null);
            groupTitle.setText(groupInfo.getGroupName());
            // getGroupSubject() is handed to Glide as the image source, and the group icon shows
            // while it loads and if loading fails.
            GlideHelper.glideWith(this).load(groupInfo.getGroupSubject()).placeholder(R.drawable.ic_groupicon).error(R.drawable.ic_groupicon).into(imageViewProfile);
        }else{
            contactInfo = Contact2.findByNumber(contactNumber, null);
            groupTitle.setText(contactInfo.getDisplayNameOrStatus());
            GlideHelper.glideWith(this).load(contactInfo.getNicknameOrEmpty()).placeholder(R.drawable.ic_person).error(R.drawable.ic_person).into(imageViewProfile);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imageViewProfile:
                openFullScreenImage();
                break;
            case R.id.imageButtonMessage:
                openConversation();
                break;
            case R.id.imageButtonAudioCall:
                startVoiceCall();
                break;
            case R.id.imageButtonVideoCall:
                startVideoCall();
                break;
            case R.id.imageButtonInfo:
                openInfo();
                break;

        }
    }

    private void openFullScreenImage() {
        // Reads the image source the same way bindViews loaded it, and returns early when it is
        // empty so the placeholder never opens a preview.
        String URL = "";
        if (isGroupChat())
            URL = groupInfo.getGroupSubject();
        else
            URL = contactInfo.getNicknameOrEmpty();

        if(TextUtils.isEmpty(URL))
            return;

        Intent intent = new Intent(this, ProfileImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", URL);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openConversation(){

        if (isGroupChat())
            ConversationActivity.startForGroup(this, groupInfo.getGroupId());
        else
            ConversationActivity.startForUser(this, contactInfo.getPhoto());
        // Finishing removes the popup from the back stack, so leaving the conversation does not
        // return here.
        finish();
    }

    private void startVoiceCall(){
        // A sticky ActiveCall event on the default EventBus counts as a call in progress; in that
        // case a message is shown instead of a second call, and the popup closes either way.
        if(org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ActiveCall.class) == null){
            CallLauncher.startCall(this, contactInfo, false);
        }else{
            DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), this);
        }
        finish();
    }

    private void startVideoCall(){
        if(org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ActiveCall.class) == null){
            CallLauncher.startCall(this, contactInfo, true);
        }else{
            DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), this);
        }
        finish();
    }

    private void openInfo(){

        if (isGroupChat()){
            GroupDetails.launch(this, groupInfo.getGroupId());
        }else{
            // For the user's own contact this returns before finish, so the popup stays open and
            // no profile opens.
            if (contactInfo.isOwnContact())
                return;

            ProfileActivity.start(this, contactInfo.getPhoto());
        }
        finish();
    }

    public boolean isGroupChat(){
        return contactInfo == null;
    }

}
