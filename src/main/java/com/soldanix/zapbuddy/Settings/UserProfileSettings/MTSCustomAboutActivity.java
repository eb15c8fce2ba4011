/*
 * Lets the user edit and send their own status text, then closes once the matching update comes
 * back. On creation the activity registers itself as a listener on the shared UpdateProcessor
 * instance and fills the input from the user's own contact. Pressing Done, or the keyboard's done
 * action, shows a progress dialog and dispatches the trimmed, encoded text as a status update.
 * When a status update for the current user arrives, onMessages refills the input, dismisses the
 * dialog and finishes the activity. The listener is removed again in onDestroy.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;

public class MTSCustomAboutActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, MessageListCallback {


    private Button doneButton;
    private EmojiEditText statusInput;

    private ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();
    /**
     * Stays null until the first send, and each send replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, while onResume calls the helper after super.onResume.
        lifecycleHelper.onCreate(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_about);

        // Request notifications
        UpdateProcessor.getInstance().listeners.add(this);

        // Must run before prefillStatus, because statusInput is only assigned here.
        setupViews();
        prefillStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this activity, then the base class's result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop notifications
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    private void setupViews(){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Add Status");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        this.doneButton = (Button) findViewById(R.id.btnDone);
        this.statusInput = (EmojiEditText) findViewById(R.id.edittextStatus);

        doneButton.setOnClickListener(this);
        statusInput.setOnEditorActionListener(this);
    }

    /**
     * The input is trimmed before encoding, so "  hi  " is sent as "hi". The dialog stays open
     * until onMessages sees the matching update.
     */
    private void sendStatusUpdate(){
        // Create Progress Dialog and Send
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();

        // Update Status
        UpdateProcessor.dispatchUpdate(
                UpdateModel.createStatusUpdate(
                        DialogUtils.encodeText(statusInput.getText().toString().trim())
                )
        );
    }

    private void prefillStatus(){
        // Fills the input from the getDecodedPhotoThumbnail value of the contact returned by
        // findOwnContact.
        statusInput.setText(Contact2.findOwnContact(null).getDecodedPhotoThumbnail());

        if (statusInput.getText() != null){
            // Puts the cursor after the last character, so a 5-character text leaves it at index
            // 5.
            statusInput.setSelection(statusInput.getText().length());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        // Only the done action sends. Returning false leaves the event to the default editor
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendStatusUpdate();
        }

        return false;
    }

    @Override
    public void onClick(View v){

        // Only the Done button is handled, and any other view id is ignored.
        switch (v.getId()) {
            case R.id.btnDone: {
                sendStatusUpdate();
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> updates) {

        // Check if we received data related to Status change to kill progress dialog
        for (UpdateModel statusUpdate: updates) {

            // Only an update for the current user whose type equals the MTSUT2 value counts. The
            // loop does not stop after a match, so several matching updates in one batch repeat
            // the refresh, dismiss and finish steps.
            if (statusUpdate.isCurrentUser() &&
                    statusUpdate.getUpdateType() == MessageTypes.UpdateType.MTSUT2.getValue()) {

                // Hit refresh here
                prefillStatus();

                // Dismiss Progress Dialog
                DialogUtils.dismissProgressDialog(progressDialog);

                // Finish
                finish();
            }
        }
    }

}
