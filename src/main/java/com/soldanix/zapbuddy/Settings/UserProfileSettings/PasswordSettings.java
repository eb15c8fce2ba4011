/*
 * Lets the signed-in user change the app password or ask the server for a forgotten one, with both
 * paths sent as JSON through a RequestController and answered in onSuccess or onError on this
 * activity. Each request replaces requestClient and tags it with an id: 100 for the reminder and
 * 101 for the change. onSuccess branches on the id of the controller that was created last. The
 * change path first checks the typed current password against the own contact's photo thumbnail
 * field. On a good reply it stores the password the server returns in that same field through an
 * async Realm transaction. The shared progressDialog is shown before each request and closed by
 * the callback that ends that path.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppSettings;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;

import io.realm.Realm;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both buttons and as the response listener handed to each
 * RequestController.
 */
public class PasswordSettings extends AppCompatActivity implements View.OnClickListener, HttpRequest.ResponseListener {

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText verifyPasswordField;
    private Button saveButton;
    private Button forgotPasswordButton;

    /**
     * Created anew for each request and dismissed through DialogUtils when that request's path
     * ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds only the latest request; its request id is what onSuccess reads to tell a reminder
     * reply from a password-change reply.
     */
    private RequestController requestClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_settings);
        initViews();
    }

    /**
     * Sets up the toolbar with an up arrow and binds both buttons to onClick; it must run after
     * setContentView, since findViewById looks the views up in that layout.
     */
    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        currentPasswordField = (EditText) findViewById(R.id.currPassField);
        newPasswordField = (EditText) findViewById(R.id.newPassField);
        verifyPasswordField = (EditText) findViewById(R.id.verifyPassField);
        saveButton = (Button) findViewById(R.id.saveBtn);
        forgotPasswordButton = (Button) findViewById(R.id.forgotPassBtn);

        saveButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen the same way as the back key before letting the support library
        // handle the up event.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so only the save and forgot-password buttons, the two views
        // registered in initViews, do anything here.
        switch (v.getId())
        {
            case R.id.saveBtn:
                submitPasswordChange();
                break;

            case R.id.forgotPassBtn:
                sendForgotPasswordRequest();
                break;
        }
    }

    private void sendForgotPasswordRequest()
    {
        hideKeyboard();

        // Limits reminders to one per calendar day. The date is written only after a successful
        // reply, so a failed request does not block a retry the same day.
        Date forgotPwdDate = AppSettings.getInstance().getForgotPasswordDate();
        if(forgotPwdDate != null && DateFormatter.isToday(forgotPwdDate))
        {
            DialogUtils.showMessage(getString(R.string.LockScreenActivity_enter_email_already_sent),this);
            return;
        }

        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait),true,this);
        progressDialog.show();

        JSONObject jsonBody = new JSONObject();
        try {
            // The own contact's getPhoto() value is sent as User_Number; if the put throws, the
            // body goes out without it.
            jsonBody.put("User_Number",Contact2.findOwnContact(null).getPhoto());
        } catch (JSONException e) {

            e.printStackTrace();
        }

        requestClient = new RequestController(this);
        // Id 100 marks this as the reminder request for onSuccess.
        requestClient.setRequestId(100);

        // The target string handed to postJson is produced by decrypting a constant through
        // EmojiConfig at call time.
        requestClient.postJson(jsonBody.toString(), EmojiConfig.getInstance().decrypt("4Fz4q1snFkRVg4stCirkC8APDmUTRzQneWDuoBW9rIw="));


    }

    private void submitPasswordChange() {

        // Validation runs before the keyboard is hidden or the dialog is shown, so a rejected
        // entry leaves the form as it was, with only a message shown.
        if(!validateInputs()) return;
        hideKeyboard();


        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait),true,this);
        progressDialog.show();



        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId",Contact2.findOwnContact(null).getPhoto());
            // The verify field's text is sent; validateInputs has already made it equal to the
            // new-password field.
            jsonBody.put("password",verifyPasswordField.getText().toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }

        requestClient = new RequestController(this);
        // Id 101 routes the reply to the branch that decrypts the returned password; this request
        // goes out with putJson, unlike the reminder's postJson.
        requestClient.setRequestId(101);

        requestClient.putJson(jsonBody.toString(), EmojiConfig.getInstance().decrypt("rdEzGNLs9gSjmg6kgUwWRs9GBIagrPVjfauT6CbDGwA="));


    }

    /**
     * Writes the password returned by the server into the own contact's photo thumbnail field, the
     * same field validateInputs compares against, so the next change must start from this value.
     */
    private void updatePassword(final String newPassword)
    {
        // The number is read as a plain String on this thread because the transaction runs on a
        // Realm background thread, where a managed object from this thread cannot be used; the
        // contact is looked up again by number inside it.
        final String phoneNumber = Contact2.findOwnContact(null).getPhoto();


        final Realm instance = Realm.getDefaultInstance();
        instance.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm r)
            {
                Contact2 own =  Contact2.findByNumber(phoneNumber,r);
                own.setPhotoThumbnail(newPassword);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The default instance opened above is closed only here, and the dialog from
                // submitPasswordChange is dismissed only after the write commits.
                instance.close();
                DialogUtils.dismissDialog(progressDialog);
                DialogUtils.showMessage(getResources().getString(R.string.PasswordSettingsActivity_password_changed_successfully),PasswordSettings.this.getApplicationContext());
            }
        });

    }

    private boolean validateInputs()
    {
        String currentPassword = currentPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String verifyPassword = verifyPasswordField.getText().toString();

        // A missing stored password fails like a wrong one. The comparison is exact and
        // case-sensitive: stored "abc" with typed "ABC" shows the old-password error.
        String ownPassword = Contact2.findOwnContact(null).getPhotoThumbnail();
        if(ownPassword == null || !currentPassword.equals(ownPassword))
        {
            DialogUtils.showMessage(getResources().getString(R.string.PasswordSettingsActivity_old_password_invalid),getApplicationContext());
            return false;
        }

        // Only equality is checked, so an empty new password passes when the verify field is also
        // empty.
        if(!newPassword.equals(verifyPassword))
        {
            DialogUtils.showMessage(getResources().getString(R.string.PasswordSettingsActivity_password_mismatch),getApplicationContext());
            return false;
        }


        return true;
    }

    private void hideKeyboard()
    {
        final InputMethodManager inputMethodManager =(InputMethodManager) PasswordSettings.this.getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only while an editor is taking input, using the focused view's
        // window token.
        if(inputMethodManager.isAcceptingText())
            inputMethodManager.hideSoftInputFromWindow(PasswordSettings.this.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onSuccess(JSONObject response, int statusCode) {
        // HttpRequest reports a server error (any status but 200) as onSuccess with null.
        if (response == null) {
            onError(null, statusCode);
            return;
        }

        try {
            // Branches on the id of requestClient, the most recently created controller, not on
            // anything inside the response.
            if(requestClient.getRequestId() == 100)
            {
                DialogUtils.dismissDialog(progressDialog);
                // Recording today's date here is what the daily check in sendForgotPasswordRequest
                // reads.
                AppSettings.getInstance().setForgotPasswordDate(DateFormatter.now());
                DialogUtils.showMessage(getResources().getString(R.string.PasswordSettingsActivity_forgot_password_success),getApplicationContext());

            }
            else if(requestClient.getRequestId() == 101)
            {
                // The reply carries its payload encrypted under the response key; it is decrypted
                // and then parsed as a JSON object that holds password.
                String decryptedResponse = EmojiConfig.getInstance().decrypt(String.valueOf(response.get("response")));
                JSONObject responseJson = new JSONObject(decryptedResponse);
                try {
                    String password = responseJson.getString("password");
                    // The dialog stays up here; updatePassword dismisses it once the Realm write
                    // succeeds.
                    updatePassword(password);
                } catch (JSONException e) {
                    // A decrypted payload without password ends the flow with only the dialog
                    // dismissed.
                    DialogUtils.dismissDialog(progressDialog);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {

            // Reached when the reply lacks the response field or the decrypted text is not valid
            // JSON.
            DialogUtils.dismissDialog(progressDialog);
            e.printStackTrace();
        }



    }

    @Override
    public void onError(final Exception e, final int statusCode) {
        // HttpRequest calls onError on the OkHttp thread, where a Toast cannot be shown.
        runOnUiThread(() -> {
            DialogUtils.dismissDialog(progressDialog);
            // The same fixed message is shown for network errors and for non-200 replies forwarded
            // from onSuccess.
            DialogUtils.showMessage("Request failed. Please try again.", getApplicationContext());
        });
    }

}
