/*
 * Collects a phone number and country, checks them with libphonenumber, and passes both to
 * VerificationCodeActivity. initViews runs from onCreate after the layout is set. It binds the
 * views, preselects the country from the network country ISO when one is available, and prefills
 * the number from an incoming EXTRA_PHONE_NUMBER extra. A click on the send button hides the
 * keyboard, clears any earlier field error and runs validateInput, which relies on isPhoneValid
 * and parsePhoneNumber. Only when that passes does startVerification run; it forwards the caller's
 * pending result and finishes this screen, so the verification result goes back to whoever started
 * this one.
 */
package com.soldanix.zapbuddy.Verification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

public class PhoneNumberActivity extends AppCompatActivity {

    private CountryCodePicker countryCodePicker;
    private PhoneNumberUtil phoneUtil;
    private AppCompatEditText phoneNumberField;
    private Button sendCodeButton;
    public String phoneNumber = "";
    private ActivityLifecycleHelper activityTracker = new ActivityLifecycleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker is told about creation before super.onCreate and before the layout exists,
        // so it must not expect any views yet.
        activityTracker.onActivityCreated(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Log into ZapBuddy");
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityTracker.onActivityResumed(this);
    }

    private void initViews() {
        phoneNumberField = findViewById(R.id.etPhoneNumber);
        sendCodeButton = findViewById(R.id.btnSendConfirmationCode);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        // The shared libphonenumber instance is stored before the click listener is attached,
        // because isPhoneValid and parsePhoneNumber dereference it only from that listener.
        phoneUtil = PhoneNumberUtil.getInstance();

        getApplicationContext();
        // If the telephony service is missing, or it reports an empty network ISO (for example
        // with no network), the picker falls back to its own auto-detection.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String countryIso = telephonyManager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryIso)) {
                countryCodePicker.setCountryForNameCode(countryIso);
            } else {
                countryCodePicker.setAutoDetectedCountry(true);
            }
        } else {
            countryCodePicker.setAutoDetectedCountry(true);
        }

        // Only the number text is restored from the extra; the country stays as chosen above, so a
        // number written without its own "+" prefix is read against that country.
        if (getIntent().getExtras() != null) {
            String phoneNumber = getIntent().getStringExtra(MTSNumberVerification.EXTRA_PHONE_NUMBER);
            if (phoneNumber != null) {
                phoneNumberField.setText(phoneNumber);
            }
        }

        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideKeyboard(PhoneNumberActivity.this);
                // Clearing the error first means a stale error never stays visible after a fresh
                // attempt, whether or not the new input passes.
                PhoneNumberActivity.this.phoneNumberField.setError(null);
                boolean validInput = PhoneNumberActivity.this.validateInput();
                // The null check on the text also protects the toString call inside
                // startVerification.
                if (validInput && PhoneNumberActivity.this.phoneNumberField.getText() != null) {
                    PhoneNumberActivity.this.startVerification();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results are handed to PermissionHelper, which matches them by request code.
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    private void startVerification() {
        Intent intent = new Intent(PhoneNumberActivity.this, VerificationCodeActivity.class);
        // The number is sent exactly as typed (trimmed) and the dialing code separately; for
        // example, "2015550123" with code 1 is later joined into "+12015550123".
        intent.putExtra("PhoneNumber", PhoneNumberActivity.this.phoneNumberField.getText().toString().trim());
        intent.putExtra("PhoneCode", "" + PhoneNumberActivity.this.countryCodePicker.getSelectedCountryCode());

        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's pending result target to the next
        // activity, so the result VerificationCodeActivity sets goes straight to the original
        // caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        PhoneNumberActivity.this.startActivity(intent);
        // Finishing keeps this screen out of the back stack; the next screen recreates it through
        // returnToPhoneNumber when the number is wrong.
        PhoneNumberActivity.this.finish();
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A null Editable fails silently. Empty or whitespace-only input shows the "enter phone
     * number" toast, and a number that does not parse or is not a valid number for its region
     * shows the "invalid" toast. Only input that passes all three checks returns true.
     */
    private boolean validateInput() {
        if (phoneNumberField.getText() == null) {
            return false;
        }
        if (TextUtils.isEmpty(phoneNumberField.getText().toString().trim())) {
            Toast.makeText(this, R.string.PhoneNumberActivity_please_enter_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isPhoneValid()) {
            Toast.makeText(this, R.string.PhoneNumberActivity_phone_number_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean isPhoneValid() {
        Phonenumber.PhoneNumber parsed = parsePhoneNumber();
        return parsed != null && phoneUtil.isValidNumber(parsed);
    }

    /**
     * The picker's ISO name code is the default region. Input starting with "+" carries its own
     * country code, so libphonenumber uses that instead. A NumberParseException, for example on
     * non-numeric text, becomes null, and isPhoneValid treats null as invalid.
     */
    public Phonenumber.PhoneNumber parsePhoneNumber() {
        if (phoneNumberField.getText() == null) {
            return null;
        }
        Phonenumber.PhoneNumber parsed;
        try {
            String iso = countryCodePicker.getSelectedCountryNameCode();
            parsed = phoneUtil.parse(phoneNumberField.getText().toString().trim(), iso);
        } catch (NumberParseException e) {
            return null;
        }
        return parsed;
    }
}
