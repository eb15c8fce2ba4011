/*
 * Asks the user to retype their phone number with a country code. If it matches the number stored
 * on the own contact, a group status message of list type MTS2700 is sent to every known user name
 * plus the own number. If the numbers differ, a toast is shown and nothing is sent.
 */
package com.soldanix.zapbuddy.Settings;

import app.model.Contact;
import app.model.Contact2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hbb20.CountryCodePicker;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.sync.StatusSyncHandler;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class MTSDeleteAcountActivity extends AppCompatActivity implements View.OnClickListener {

    private CountryCodePicker countryCodePicker;
    private EditText phoneNumberField;
    private Button deleteButton;
    private ProgressDialog progressDialog;

    private ActivityLifecycleHelper lifecycleTracker = new ActivityLifecycleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleTracker.onActivityCreated(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleTracker.onActivityResumed(this);
    }

    private void setupViews() {

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Delete Account");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        deleteButton = (Button) findViewById(R.id.btnDelete);
        phoneNumberField = (EditText) findViewById(R.id.txtPhoneNumber);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCodePicker);

        deleteButton.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnDelete) {
            deleteAccount();
        }
    }

    //Delete Account
    private void deleteAccount() {
        // Returns without doing anything when there is no own contact. The Realm used for this
        // check is closed as the try block ends.
        try (Realm realm = Realm.getDefaultInstance()){
            Contact2 me = Contact2.findOwnContact(realm);
            if(me == null) {
                return;
            }
        }

        // Joins "+", the picker's country code and the typed digits. For example, code "49" and
        // "15123" give "+4915123". Nothing is stripped, so spaces or dashes typed by the user make
        // the match fail.
        String phoneNumberWithCode = '+' +
                countryCodePicker.getSelectedCountryCode() +
        phoneNumberField.getText().toString();

        // The built number is compared, ignoring case, with the own contact's getPhoto value.
        if(phoneNumberWithCode.equalsIgnoreCase(Contact2.findOwnContact(null).getPhoto())) {
            progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait),
                    true, this);
            progressDialog.show();

            ArrayList<String> contactNames = new ArrayList<>();
            // The recipients are every name from Contact.getAllUserNames plus the own number added
            // last.
            contactNames.addAll(Contact.getAllUserNames());
            contactNames.add(Contact2.findOwnContact(null).getPhoto());

            // The message takes its id from AppPreferences.nextMessageId, with the own number as
            // the second argument and an empty string as the last argument.
            StatusSyncHandler.sendStatus(PushMessage.createGroupMessage(MessageTypes.ListType.MTS2700, Contact2.findOwnContact(null).getPhoto(),
                    contactNames, AppPreferences.getInstance().nextMessageId(), ""));
        } else {
            Toast.makeText(this, R.string.DeleteAccountActivity_invalid_phonenumber_entered, Toast.LENGTH_SHORT).show();
        }
    }
}
