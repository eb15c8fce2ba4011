/*
 * Holds the app behind a password screen. On creation it sets AppLockManager's locked flag and
 * shows the own contact's picture and text. It clears the flag and finishes once the typed text
 * equals the value stored on the own contact, checked on every edit and again when Unlock is
 * tapped. Back is swallowed. The forgot-password button posts the own contact's number to a server
 * endpoint at most once per calendar day, and the answer returns through onSuccess or onError.
 */
package com.soldanix.zapbuddy.LockScreen;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.AppSettings;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenActivity extends AppCompatActivity implements View.OnClickListener, HttpRequest.ResponseListener{

    private TextView userNameText;
    private EditText passwordField;
    private Button forgotPasswordButton;
    private Button unlockButton;
    private ImageView profileImage;
    private ProgressDialog progressDialog;

    // Unlocks as soon as the typed text matches the stored password
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Compares on every edit, so the screen unlocks without a tap as soon as the matching
            // text is complete.
            if(Contact2.findOwnContact(null).getPhotoThumbnail().equals(charSequence.toString())){
                unlockApp();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // Back is disabled while the app is locked
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        // Set before any view work, so the app counts as locked from the moment this screen is
        // created.
        AppLockManager.getInstance().setLocked(true);

        profileImage = findViewById(R.id.profileImage);
        userNameText = findViewById(R.id.userName);
        passwordField = findViewById(R.id.passwordField);
        forgotPasswordButton = findViewById(R.id.forgotPasswordBtn);
        unlockButton = findViewById(R.id.unlockButton);
        unlockButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        passwordField.addTextChangedListener(passwordWatcher);

        // Glide loads the image source from getNicknameOrEmpty as a circle, with the person icon
        // while loading and on failure.
        GlideHelper.glideWith(this).load(Contact2.findOwnContact(null).getNicknameOrEmpty())
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person)
                .circleCrop().into(profileImage);

        userNameText.setText(Contact2.findOwnContact(null).getDecodedStatus());
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.forgotPasswordBtn:
                requestPasswordEmail();
                break;

            case R.id.unlockButton:
                checkPassword();
                break;
        }
    }


    void checkPassword(){

        String password = passwordField.getText().toString();
        String myPassword = Contact2.findOwnContact(null).getPhotoThumbnail();

        // An empty field gets its own prompt and is never compared.
        if(!password.isEmpty()){
            if(password.equals(myPassword)){
                unlockApp();
            }else{
                DialogUtils.showMessage(getString(R.string.LockScreenActivity_invalid_password),this);
            }
        }else{
            DialogUtils.showMessage(getString(R.string.LockScreenActivity_enter_valid_password),this);
        }
    }

    private void unlockApp(){
        AppLockManager.getInstance().setLocked(false);
        finish();
    }

    private void requestPasswordEmail(){
        Date lastForgotPasswordTime = AppSettings.getInstance().getForgotPasswordDate();
        // The date is stored only in onSuccess. A failed request can therefore be retried the same
        // day, while a successful one blocks further requests until the day changes.
        if(lastForgotPasswordTime != null && DateFormatter.isToday(lastForgotPasswordTime)){
            DialogUtils.showMessage(getString(R.string.LockScreenActivity_enter_email_already_sent),this);
            return;
        }

        progressDialog = DialogUtils.showProgress(getString(R.string.please_wait),true,this);
        progressDialog.show();
        JSONObject json = new JSONObject();

        try {
            // If put fails, the exception is printed and an empty JSON object is still posted.
            json.put("User_Number", Contact2.findOwnContact(null).getPhoto());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint string is produced at run time by EmojiConfig's decrypt; the result arrives
        // through this activity's ResponseListener methods.
        new RequestController(this).postJson(json.toString(), EmojiConfig.getInstance()
                .decrypt("4Fz4q1snFkRVg4stCirkC8APDmUTRzQneWDuoBW9rIw="));
    }

    @Override
    public void onSuccess(JSONObject response, int apiCode) {
        DialogUtils.dismiss(progressDialog);
        AppSettings.getInstance().setForgotPasswordDate(DateFormatter.now());
        DialogUtils.showMessage(getString(R.string.LockScreenActivity_enter_email_sent),this);
    }

    @Override
    public void onError(Exception ex, int apiCode) {
        DialogUtils.dismiss(progressDialog);
        // Prefers the localized message; a null exception shows as "null" and one without a
        // message shows its toString form.
        String message = ex != null && ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : String.valueOf(ex);
        DialogUtils.showMessage(message, this);
    }
}
