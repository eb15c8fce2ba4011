/*
 * Final step of setting up the app lock. It takes the password handed over in the "password"
 * extra, asks for an email twice, and PUTs user id, email and password to a server endpoint. Only
 * after the server reports success does it save the email and password on the own contact in an
 * async Realm transaction. It then posts the LockScreenPasswordActivity event so the earlier setup
 * screens close, and finishes.
 */
package com.soldanix.zapbuddy.LockScreen;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenEmailActivity extends AppCompatActivity implements HttpRequest.ResponseListener{

    private Button submitButton;
    private EditText emailField, confirmEmailField;
    private String password;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_email);
        initViews();
    }

    private void initViews(){
        emailField = findViewById(R.id.editTextEmail);
        confirmEmailField = findViewById(R.id.editTextConfirmEmail);
        submitButton = findViewById(R.id.btnSubmit);
        // Set by LockScreenPasswordActivity from untrimmed text; null if the activity is started
        // without it.
        password = getIntent().getStringExtra("password");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit(){
        if(!validateInputs())
            return;

        JSONObject payload = new JSONObject();

        try {
            progressDialog = DialogUtils.showProgress(getString(R.string.please_wait),true,this);
            progressDialog.show();
            payload.put("userId", Contact2.findOwnContact(null).getPhoto());
            payload.put("email", emailField.getText().toString());
            payload.put("password",password);

            // The endpoint string comes from EmojiConfig's decrypt; the answer arrives through
            // onSuccess or onError below.
            new RequestController(this).putJson(payload.toString(),EmojiConfig.getInstance().decrypt("rdEzGNLs9gSjmg6kgUwWRs9GBIagrPVjfauT6CbDGwA="));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* checking that both email fields are filled in, valid and equal */
    private boolean validateInputs() {
        boolean valid = true;

        String email = emailField.getText().toString().trim();
        String cEmail = confirmEmailField.getText().toString().trim();

        if (TextUtils.isEmpty(email)
                || TextUtils.isEmpty(cEmail))
            valid = false;

        email = emailField.getText().toString();
        cEmail = confirmEmailField.getText().toString();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()
                || !Patterns.EMAIL_ADDRESS.matcher(cEmail).matches())
            valid = false;

        if(valid == false){
            DialogUtils.showMessage(getString(R.string.LockScreenEmailActivity_invalid_email),this);
        }else if(!email.equals(cEmail)){
            DialogUtils.showMessage(getString(R.string.LockScreenEmailActivity_email_not_matched),this);
            return false;
        }

        return valid;
    }

    private void saveLockSettings() {
        // Opened on the calling thread and closed in both callbacks, which Realm delivers back on
        // that thread after the background transaction.
        final Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm
                .executeTransactionAsync(new Realm.Transaction() {
                           @Override
                           public void execute(Realm realm) {
                               // Looked up through the transaction's own realm, so the writes
                               // below land within that transaction.
                               Contact2 contact = Contact2.findOwnContact(realm);
                               contact
                                       .setImageUrl(emailField.getText().toString());
                               contact
                                       .setPhotoThumbnail(password);


                           }
                       },
                        new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                defaultRealm.close();
                                DialogUtils.showMessage(getString(R.string.LockScreenEmailActivity_app_lock_activiated), LockScreenEmailActivity.this);
                                // Makes LockScreenPasswordActivity close itself and, through it,
                                // LockScreenIntroActivity.
                                EventBus.getDefault().post(AppEvents.Event.LockScreenPasswordActivity);
                                finish();
                            }
                        },
                        new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                // A failed save only closes the instance; no message is shown and
                                // the screen stays open.
                                defaultRealm.close();
                            }
                        });

    }



    @Override
    public void onSuccess(JSONObject response, int apiCode) {
        DialogUtils.dismiss(progressDialog);
        saveLockSettings();
    }

    @Override
    public void onError(Exception ex, int apiCode) {
        // Only the dialog is hidden, leaving the fields filled so the user can submit again.
        DialogUtils.dismiss(progressDialog);
    }
}
