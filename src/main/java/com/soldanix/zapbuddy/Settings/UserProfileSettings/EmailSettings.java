/*
 * Changes the account email in three steps. The typed address is validated, then a dialog asks for
 * the password, which is compared with the own contact's getPhotoThumbnail value. On a match, a
 * JSON PUT with userId and email is sent through RequestController. The reply's "response" field
 * is decrypted with EmojiConfig and parsed, and its "email" value is written to the own contact by
 * an async Realm transaction. The calls run in this order: save button, validateEmail,
 * showPasswordDialog, dialog OK, submitEmailChange, then onSuccess or onError, then saveEmail. The
 * progress dialog shown at submit is dismissed when the flow ends through a Realm result, a parse
 * failure or a request error.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two click interfaces meet here: the View one serves the save button, and the DialogInterface one
 * serves the password dialog's OK button.
 */
public class EmailSettings extends AppCompatActivity implements DialogInterface.OnClickListener, View.OnClickListener, HttpRequest.ResponseListener {

    private EditText emailField;
    /**
     * A fresh field is built each time the password dialog opens; the dialog's onClick reads it.
     */
    private EditText passwordField;
    private Button saveButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_settings);
        initViews();
    }

    public void initViews() {
        emailField = (EditText) findViewById(R.id.emailField);
        saveButton = (Button) findViewById(R.id.saveBtn);

        saveButton.setOnClickListener(this);
        // The hint shows the own contact's current getImageUrl value, the same field saveEmail
        // overwrites.
        emailField.setHint(Contact2.findOwnContact(null).getImageUrl());

        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Email");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


    }


    public void submitEmailChange() {

        hideKeyboard();
        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();
        JSONObject json = new JSONObject();
        try {
            // The body pairs the own contact's getPhoto value as userId with the typed email. The
            // target string is decrypted at runtime by EmojiConfig.
            json.put("userId", Contact2.findOwnContact(null).getPhoto());
            json.put("email", emailField.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The controller receives this activity, which implements HttpRequest.ResponseListener and
        // takes the reply in onSuccess or onError.
        RequestController controller = new RequestController(this);
        controller.putJson(json.toString(), EmojiConfig.getInstance().decrypt("rdEzGNLs9gSjmg6kgUwWRs9GBIagrPVjfauT6CbDGwA="));

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when it is taking text; the window token comes from the
        // focused view.
        if (imm.isAcceptingText())
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.saveBtn) {
            validateEmail();
        }
    }

    private void validateEmail() {
        // An invalid address stops here, before the password dialog opens.
        if (!DialogUtils.isValidEmail(emailField.getText())) {
            DialogUtils.showToast(getResources().getString(R.string.EmailSettingsActivity_error_invalid_email), EmailSettings.this);
            return;
        }
        showPasswordDialog();
    }

    private void showPasswordDialog() {
        passwordField = new EditText(this);
        // Combining the class and variation flags gives a masked single-line text field.
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.EmailSettingsActivity_enter_password))
            .setMessage(getResources().getString(R.string.EmailSettingsActivity_password_required_for_email))
            .setView(passwordField).setPositiveButton("Ok", this).setNegativeButton("Cancel", null);
            alert.create().show();
    }

    private void saveEmail(String email) {

        // The own number is read on the UI thread and captured in finals so the background
        // transaction can use it.
        final String userNumber = Contact2.findOwnContact(null).getPhoto();

        final String sEmail = email;

        // This instance stays open until the success or error callback closes it.
        final Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Contact2.findByNumber(userNumber,realm).setImageUrl(sEmail);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                defaultRealm.close();
                DialogUtils.dismissDialog(progressDialog);
                DialogUtils.showToast(getResources().getString(R.string.EmailSettingsActivity_email_changed_successfully), getApplicationContext());
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                defaultRealm.close();
                DialogUtils.dismissDialog(progressDialog);
            }
        });

    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // HttpRequest reports a server error (any status but 200) as onSuccess with null.
        if (response == null) {
            onError(null, requestCode);
            return;
        }
        try {
            // The "response" field holds an encrypted string that is decrypted and then parsed as
            // JSON. A decrypt or parse failure reaches the outer catch, which shows a toast. A
            // missing "email" key reaches the inner catch, which only dismisses the dialog.
            String realResponse = EmojiConfig.getInstance().decrypt(String.valueOf(response.get("response")));

            JSONObject responseJson = new JSONObject(realResponse);
            try {

              saveEmail(responseJson.getString("email"));

            } catch (JSONException e) {
                DialogUtils.dismissDialog(progressDialog);
                e.printStackTrace();
            }

        } catch (JSONException e) {
            DialogUtils.dismissDialog(progressDialog);
            DialogUtils.showToast("Could not change email", EmailSettings.this);
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {
        // HttpRequest calls onError on the OkHttp thread, where a Toast cannot be shown.
        runOnUiThread(() -> {
            DialogUtils.dismissDialog(progressDialog);
            DialogUtils.showToast("Could not change email", EmailSettings.this);
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The typed password must equal the stored value exactly. On a mismatch only a toast
        // appears, so the user must tap save again to retry.
        String userPassword = Contact2.findOwnContact(null).getPhotoThumbnail();

        if (String.valueOf(passwordField.getText()).equals(userPassword)) {
            submitEmailChange();

        } else {
            DialogUtils.showToast(getResources().getString(R.string.EmailSettingsActivity_error_invalid_password), EmailSettings.this);
        }


    }
}
