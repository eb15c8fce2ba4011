/*
 * Sends one text message, taken from the shared text and editable, to every group id and user id
 * passed in through start. onCreate shows the text with links in an input field. The send button
 * trims, sanitizes and caps the text at 6000 chars, builds one message per group and then per
 * user, and saves them all through ChatAttachmentSender.saveMessages under a progress dialog.
 * Success opens TabsActivity and finishes; a failure or a false result dismisses the dialog and
 * shows a toast, leaving the text for another try.
 */
package com.soldanix.zapbuddy.Share;

import app.model.Group;
import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.TextSanitizer;
import com.soldanix.zapbuddy.ChatWindow.ChatAttachmentSender;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

public class MTSSharePlainTextActivity extends AppCompatActivity {

    private EditText messageInput;
    private FloatingActionButton sendButton;

    private ProgressDialog progressDialog;

    private ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    /**
     * The extra keys set here must match those read in fillMessageText and sendMessages.
     */
    public static void start(ArrayList<String> groupIds, ArrayList<String> userIds, String messageText, Context context){

        Intent intent = new Intent(context, MTSSharePlainTextActivity.class);
        intent.putExtra("groupIds", groupIds);
        intent.putExtra("userIds", userIds);
        intent.putExtra("messageText", messageText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        lifecycleHelper.onCreate(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtsshare_plain_text);

        setupViews();
        fillMessageText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog if the activity is destroyed while a save is still
        // running.
        if (progressDialog != null) {
            DialogUtils.dismissProgress(progressDialog);
        }
        super.onDestroy();
    }

    private void setupViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Send to...");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        messageInput = (EditText)findViewById(R.id.editTextMessage);
        sendButton = (FloatingActionButton)findViewById(R.id.floatingButtonSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessages();
            }
        });
    }

    /**
     * Linkify.ALL includes map addresses, whose detection can throw; an exception whose message
     * mentions webview is retried with web, email and phone links only, and any other exception
     * leaves the text without links.
     */
    private void fillMessageText() {

        String msgText = getIntent().getStringExtra("messageText");
        messageInput.setText(msgText);
        messageInput.requestFocus();

        try{
            Linkify.addLinks(messageInput, Linkify.ALL);
        }catch (Exception e){
            if(e.getMessage() != null && e.getMessage().contains("webview")){
                Linkify.addLinks(messageInput, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            }
        }
    }

    /**
     * Keeps the first maxLength chars and needs input longer than maxLength, which sendMessages
     * ensures. If the char at maxLength is a low surrogate, the cut moves one earlier; e.g. with a
     * limit of 6000 and a pair at indexes 5999 and 6000, 5999 chars are kept, so no lone high
     * surrogate is left.
     */
    private String truncateText(String input, final int maxLength) {

        // Avoid cutting a surrogate pair in half
        char maxChar = input.charAt(maxLength);
        if(Character.isLowSurrogate(maxChar) && maxLength > 0){
            return TextSanitizer.sanitize(input.substring(0, maxLength - 1));
        }

        return TextSanitizer.sanitize(input.substring(0, maxLength));
    }

    private void sendMessages() {

        String msgInput = messageInput.getText().toString().trim();

        if(TextUtils.isEmpty(msgInput)){ return; }

        // The progress dialog stays up until the save succeeds or fails, or the activity is destroyed.
        progressDialog = DialogUtils.showProgress(getString(R.string.please_wait), true, this);
        progressDialog.show();

        // Truncation works on the already trimmed text; shorter text is re-read from the field and
        // trimmed before sanitizing.
        if (msgInput.length() > 6000) {
            msgInput = truncateText(msgInput, 6000);
        }else{
            msgInput = TextSanitizer.sanitize(messageInput.getText().toString().trim());
        }

        ArrayList<String> groupIds = this.getIntent().getStringArrayListExtra("groupIds");
        ArrayList<String> userIds = this.getIntent().getStringArrayListExtra("userIds");

        ArrayList<ChatMessage> chatMessages = new ArrayList<>();

        // Create Messages
        try ( Realm realm = Realm.getDefaultInstance())
        {
            // Group Messages
            if(groupIds != null && !groupIds.isEmpty()){
                for (Iterator<String> it = groupIds.iterator(); it.hasNext(); ) {
                    ChatMessage iChatMessage = createMessage(msgInput, Group.findGroup(it.next(), realm), null);
                    chatMessages.add(iChatMessage);
                }
            }

            // One to One Messages
            if(userIds != null && !userIds.isEmpty()){
                for (Iterator<String> it = userIds.iterator(); it.hasNext(); ) {
                    ChatMessage iChatMessage = createMessage(msgInput, null, Contact2.findByNumber(it.next(), realm));
                    chatMessages.add(iChatMessage);
                }
            }
        }

        if(!chatMessages.isEmpty()) {
            ChatAttachmentSender.saveMessages(chatMessages)
                                .addListener(new AsyncResult.FutureListener<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        // saveMessages reports a failed save as false, not through onFailure.
                                        if (Boolean.TRUE.equals(result)) {
                                            openTabs();
                                        } else {
                                            onFailure(null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(ExecutionException error) {
                                        DialogUtils.dismissProgress(progressDialog);
                                        Toast.makeText(MTSSharePlainTextActivity.this, R.string.something_went_wrong_try_again, Toast.LENGTH_LONG).show();
                                    }
                                });
        }
    }

    /**
     * Builds a text message of type MTSMT1; the callers pass either a group or a recipient and
     * null for the other.
     */
    public static ChatMessage createMessage(String message, Group group, Contact2 recipient){
        return ChatAttachmentSender.buildTextMessage(message, group, recipient, MessageTypes.MessageType.MTSMT1);
    }

    /**
     * Opens TabsActivity on tab index 1, then finishes so back does not return to this screen.
     */
    private void openTabs(){

        DialogUtils.dismissProgress(progressDialog);

        Intent tabsIntent = new Intent(MTSSharePlainTextActivity.this, TabsActivity.class);
        tabsIntent.setAction(TabsActivity.SELECTED_INDEX_ACTION);
        tabsIntent.putExtra("tab_selected_index", 1);
        startActivity(tabsIntent);

        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar up arrow acts as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
