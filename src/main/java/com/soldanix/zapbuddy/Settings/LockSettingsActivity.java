/*
 * Lets the user change the account email and password through the server, or ask the server for
 * password recovery. Confirmed changes are copied into the own contact in Realm. The current
 * values come from the own contact: the email from getImageUrl and the password from
 * getPhotoThumbnail. Each request replaces apiRequest and sets its request id, 100 for recovery
 * and 101 for an update. onSuccess branches on that stored id. After an update, the email and
 * password written locally are taken from the server's decrypted reply, not from the input fields.
 */
package com.soldanix.zapbuddy.Settings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestManager;
import com.soldanix.zapbuddy.sync.AppSettings;

import io.realm.Realm;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LockSettingsActivity extends AppCompatActivity implements View.OnClickListener, HttpRequest.ResponseListener {

    private Button updateButton;
    private Button forgotPasswordButton;
    private EditText currentEmailField;
    private EditText newEmailField;
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * A new instance is made for every request. onSuccess reads this field's current id, not the
     * requestId argument, to decide how to treat a reply.
     */
    private RequestManager apiRequest;
    /**
     * Shown before each request and dismissed in the response handlers or after the local save.
     */
    private ProgressDialog progressDialog;

    private ActivityLifecycleHelper lifecycleTracker = new ActivityLifecycleHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleTracker.onActivityCreated(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_settings);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleTracker.onActivityResumed(this);
    }

    public void setupViews() {

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("App Lock");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        currentEmailField = (EditText) findViewById(R.id.editTextCurrentEmail);
        newEmailField = (EditText) findViewById(R.id.editTextNewEmail);
        currentPasswordField = (EditText) findViewById(R.id.editTextCurrentPassword);
        newPasswordField = (EditText) findViewById(R.id.editTextNewPassword);
        confirmPasswordField = (EditText) findViewById(R.id.editTextConfirmNewPassword);
        forgotPasswordButton = (Button) findViewById(R.id.btnForgotPassword);
        updateButton = (Button) findViewById(R.id.btnUpdate);

        updateButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);

        // Runs after the fields are found. It runs again after a successful local save, so the
        // screen shows the updated values.
        fillCurrentCredentials();
    }

    private void fillCurrentCredentials() {
        // The current-email field shows the own contact's getImageUrl value and the
        // current-password field its getPhotoThumbnail value. The new-email field is cleared, with
        // the current email as its hint.
        currentEmailField.setText(Contact2.findOwnContact(null).getImageUrl());
        currentPasswordField.setText(Contact2.findOwnContact(null).getPhotoThumbnail());

        newEmailField.setText("");
        newEmailField.setHint(Contact2.findOwnContact(null).getImageUrl());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is taking text, so nothing is done if
        // no keyboard is up.
        if (imm != null && imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpdate:
                submitChanges();
                break;
            case R.id.btnForgotPassword:
                requestPasswordRecovery();
                break;
        }
    }

    private void requestPasswordRecovery() {
        hideKeyboard();

        // Allows at most one recovery request per calendar day. The date is recorded only after a
        // successful id-100 reply.
        Date forgotPasswordDate = AppSettings.getInstance().getForgotPasswordDate();

        if(forgotPasswordDate != null && DateFormatter.isToday(forgotPasswordDate)) {
            Toast.makeText(this,
                    R.string.LockScreenActivity_enter_email_already_sent,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait),
                true, this);
        progressDialog.show();

        JSONObject message = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // the object holds.
            message.put("userNumber", Contact2.findOwnContact(null).getUserNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiRequest = new RequestManager(this);
        // Id 100 tells onSuccess this reply is for recovery. The endpoint string is decrypted at
        // runtime through EmojiConfig.
        apiRequest.setRequestId(100);
        apiRequest.postMessage(message.toString(),
                EmojiConfig.getInstance().decrypt("KXHuBbXecW9ijWBoi1R6UBYO0w74FMIJ3PPB8Pxxgmg="));
    }

    private void submitChanges() {
        // If all three new-value fields are blank after trimming, there is nothing to send and the
        // method returns silently.
        if(TextUtils.isEmpty(newPasswordField.getText().toString().trim())
                && TextUtils.isEmpty(confirmPasswordField.getText().toString().trim())
                && TextUtils.isEmpty(newEmailField.getText().toString().trim())) {
            return;
        }

        // Starts from the stored values, so a field left blank keeps its current value in the
        // request. For example, entering only a new email sends that email with the stored
        // password unchanged.
        String newEmail = Contact2.findOwnContact(null).getImageUrl();
        if(!TextUtils.isEmpty(newEmailField.getText().toString().trim())) {
            if(validateEmailField()) {
                // Trimming is used only for the emptiness check; the untrimmed text is what gets
                // sent.
                newEmail = newEmailField.getText().toString();
            } else {
                return;
            }
        }

        String newPassword = Contact2.findOwnContact(null).getPhotoThumbnail();
        // Text in either password field starts full validation, which needs the current, new and
        // confirm fields together.
        if(!TextUtils.isEmpty(newPasswordField.getText().toString().trim()) ||
                !TextUtils.isEmpty(confirmPasswordField.getText().toString().trim())) {
            if(validatePasswordFields()) {
                // After validation this equals the new-password text, so either field could be
                // used.
                newPassword = confirmPasswordField.getText().toString();
            } else {
                return;
            }
        }

        // Email and password are always sent together, even when only one of them changed.
        sendCredentialChange(newEmail, newPassword);
    }

    private void sendCredentialChange(final String newEmail, final String newPassword) {
        hideKeyboard();

        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait),
                true, this);
        progressDialog.show();

        JSONObject message = new JSONObject();
        try {
            // The server expects the own user number under the key "userId".
            message.put("userId", Contact2.findOwnContact(null).getUserNumber());
            message.put("email", newEmail);
            message.put("password", newPassword);

            apiRequest = new RequestManager(this);
            // Id 101 marks an update reply in onSuccess. The request uses putMessage, while
            // recovery uses postMessage.
            apiRequest.setRequestId(101);
            apiRequest.putMessage(message.toString(),
                    EmojiConfig.getInstance().decrypt("xrO8EC+8IggqVOSE8ovwglLM2+4UjK9w8b3/O9ToW5I="));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean validateEmailField() {
        if(!DialogUtils.isValidEmail(newEmailField.getText())) {
            Toast.makeText(this, R.string.EmailSettingsActivity_error_invalid_email, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Checks run in order: the current password must match the stored value, then the new and
     * confirm fields must be non-empty, then they must be equal. The first check that fails shows
     * its toast and returns false.
     */
    private boolean validatePasswordFields() {
        String oldPassword = currentPasswordField.getText().toString();
        final String newPassword = newPasswordField.getText().toString();
        final String confirmPassword = confirmPasswordField.getText().toString();

        if(TextUtils.isEmpty(oldPassword) || !oldPassword.equals(Contact2.findOwnContact(null).getPhotoThumbnail())) {
            Toast.makeText(this, R.string.PasswordSettingsActivity_old_password_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }

        if(TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, R.string.PasswordSettingsActivity_invalid_new_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        if(TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.PasswordSettingsActivity_invalid_confirm_new_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, R.string.PasswordSettingsActivity_password_mismatch, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void saveCredentialsLocally(final String newEmail, final String newPassword) {
        // The user number is read here because a Realm object cannot be passed to the background
        // thread where the transaction runs.
        final String userNumber = Contact2.findOwnContact(null).getUserNumber();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The execute block runs on Realm's background instance. onSuccess comes back
                    // on the thread that started the transaction, so it can touch views.
                    Contact2 me = Contact2.findByNumber(userNumber, realm);
                    me.setImageUrl(newEmail);
                    me.setPhotoThumbnail(newPassword);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    fillCurrentCredentials();
                }
            });
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestId) {
        // HttpRequest reports a server error (any status but 200) as onSuccess with null.
        if (response == null) {
            onError(null, requestId);
            return;
        }

        try {
            // Id 100 is recovery, which changes nothing locally. Any other id is treated as an
            // update reply.
            if(apiRequest.getRequestId() == 100) {
                DialogUtils.dismissProgressDialog(progressDialog);

                // Recording today's date here is what makes requestPasswordRecovery refuse a
                // second request the same day.
                AppSettings.getInstance().setForgotPasswordDate(DateFormatter.now());
                Toast.makeText(this, R.string.PasswordSettingsActivity_forgot_password_success, Toast.LENGTH_SHORT).show();
            } else {
                // The update reply carries a "response" value that is decrypted through
                // EmojiConfig and parsed as JSON holding the email and password to store.
                String responseData = EmojiConfig.getInstance().decrypt(String.valueOf(response.get("response")));
                JSONObject details = new JSONObject(responseData);
                try {
                    // On this path the dialog stays open until the Realm transaction's onSuccess
                    // dismisses it.
                    saveCredentialsLocally(details.getString("email"), details.getString("password"));
                } catch (JSONException e) {
                    // A reply missing "email" or "password" closes the dialog without any toast.
                    DialogUtils.dismissProgressDialog(progressDialog);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // Reached when "response" is missing or its decrypted text is not valid JSON.
            DialogUtils.dismissProgressDialog(progressDialog);
            Toast.makeText(this, "Request failed, please try again", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception responseCode, int errorCode) {
        // HttpRequest calls onError on the OkHttp thread, where a Toast cannot be shown.
        runOnUiThread(() -> {
            DialogUtils.dismissProgressDialog(progressDialog);
            Toast.makeText(this, "Request failed, please try again", Toast.LENGTH_SHORT).show();
        });
    }
}
