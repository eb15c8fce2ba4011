/*
 * Lets the user edit their own status text: the box is prefilled from the own contact's decoded
 * photo-thumbnail field with the cursor at the end. The Done button or the keyboard's Done action
 * encodes the text and dispatches a status update through UpdateProcessor behind a progress
 * dialog. The activity is registered as an UpdateProcessor listener from onCreate to onDestroy;
 * its onMessages reloads the field and dismisses the dialog.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.model.UpdateModel;

import java.util.ArrayList;

public class MTSCustomStatusActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, MessageListCallback {

    private EditText statusInput;
    private Button doneButton;
    private ProgressDialog progressDialog;



    //region ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_status);

        // Registering before any send makes sure the reply reaches onMessages.
        UpdateProcessor.getInstance().listeners.add(this);
        setupViews();
        loadCurrentStatus();
    }
    //endregion


    //region NAVIGATION HANDLER
    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back handling to close the screen before the default up handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    //endregion


    //region BACK PRESSED
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //endregion


    //region ON DESTROY
    @Override
    protected void onDestroy() {
        super.onDestroy();

        UpdateProcessor.getInstance().listeners.remove(this);
    }
    //endregion


    //region ON CREATE VIEWS
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbarCustomStatus);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Add Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        doneButton = findViewById(R.id.btnDone);
        statusInput = findViewById(R.id.edittextStatus);

        doneButton.setOnClickListener(this);
        statusInput.setOnEditorActionListener(this);
    }
    //endregion


    //region SEND ACTION
    private void sendStatus() {
        // The text is encoded with DialogUtils.encodeText before dispatch and the box is not
        // cleared, so a later reload replaces it with the stored value.
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();

        UpdateProcessor.dispatchUpdate(UpdateModel.createStatusUpdate(DialogUtils.encodeText(statusInput.getText().toString())));
    }
    //endregion


    //region LOAD STATUS
    private void loadCurrentStatus() {

        statusInput.setText(Contact2.findOwnContact(null).getDecodedPhotoThumbnail());
        // Moves the cursor to the end, for example index 12 for a 12-character status.
        statusInput.setSelection(statusInput.getText().length());
    }
    //endregion


    //region ON EDITOR ACTION
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false after sending lets the keyboard's default Done handling still run.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendStatus();
        }
        return false;
    }
    //endregion


    //region CLICK HANDLER
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnDone:
                sendStatus();
                break;
        }
    }
    //endregion


    //region CALLBACK
    @Override
    public void onMessages(ArrayList<UpdateModel> updates) {
        // Called for any update batch; reloading shows the stored value and closes the dialog
        // opened by sendStatus.
        loadCurrentStatus();
        DialogUtils.dismissProgressDialog(progressDialog);
    }
    //endregion

}
