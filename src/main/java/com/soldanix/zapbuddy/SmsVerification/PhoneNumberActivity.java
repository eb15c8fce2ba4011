/*
 * Collects a phone number and country, checks it with libphonenumber and hands it on to the
 * code-entry screen. onCreate sets up the toolbar and calls initViews, which preselects the
 * country from the network and wires the send button. On click, validateInput and
 * isValidPhoneNumber both rely on getParsedPhoneNumber, which parses the trimmed text against the
 * picker's current country. The handler then parses again to split the number into the national
 * part and the calling code, passes both as extras and finishes this screen.
 */
package com.soldanix.zapbuddy.SmsVerification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;

public class PhoneNumberActivity extends AppCompatActivity
{

    private AppCompatEditText phoneNumberEditText;
    private CountryCodePicker countryCodePicker;
    private Button sendCodeButton;

    public String phoneNumber = "";

    private PhoneNumberUtil phoneNumberUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Log into ZapBuddy");
        }

        initViews();
    }

    private void initViews()
    {
        phoneNumberEditText = (AppCompatEditText) findViewById(R.id.etPhoneNumber);
        sendCodeButton = (Button) findViewById(R.id.btnSendConfirmationCode);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCodePicker);
        phoneNumberUtil = PhoneNumberUtil.getInstance();

        // getNetworkCountryIso returns a two-letter region code, or an empty string when the
        // network country is unknown, for example with no network registration; in that case, or
        // with no telephony service, the picker uses its own detection.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String countryCodeValue = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryCodeValue)) {
                countryCodePicker.setCountryForNameCode(countryCodeValue);
            } else {
                countryCodePicker.setAutoDetectedCountry(true);
            }
        } else {
            countryCodePicker.setAutoDetectedCountry(true);
        }

        sendCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(PhoneNumberActivity.this);
                // Clears any error left on the field by an earlier attempt.
                phoneNumberEditText.setError(null);

                //go to confirmation code page
                if ((validateInput()) && (phoneNumberEditText.getText() != null))
                {
                    Intent intent = new Intent(PhoneNumberActivity.this, VerificationCodeActivity.class);
                    Phonenumber.PhoneNumber parsedPhoneNumber = getParsedPhoneNumber();
                    // The national significant number has no country code and no national prefix.
                    // For example, with region GB and input "020 7946 0018" the extra is
                    // "2079460018" and PhoneCode below is "44".
                    intent.putExtra("PhoneNumber", phoneNumberUtil.getNationalSignificantNumber(parsedPhoneNumber));
                    intent.putExtra("PhoneCode", "" + parsedPhoneNumber.getCountryCode());
                    // With FORWARD_RESULT, the result that the next activity sets goes to whoever
                    // started this activity. This matters because this activity finishes right
                    // after starting the next one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    // Helper to hide keyboard
    private void hideKeyboard(Activity activity)
    {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            // When nothing has focus, a fresh view stands in so the call below always has a view
            // to take a window token from.
            currentFocusedView = new View(activity);
        }

        if (im != null) {
            im.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order: missing text, then blank text, then an unparsable or invalid number. A
     * message is shown for the last two cases only.
     */
    private boolean validateInput()
    {
        if (phoneNumberEditText.getText() == null) {
            return false;
        } else if (TextUtils.isEmpty(phoneNumberEditText.getText().toString().trim())) {
            DialogUtils.showMessage("Please enter phone number", (Context) PhoneNumberActivity.this);
            return false;
        } else if (!isValidPhoneNumber()) {
            DialogUtils.showMessage("Please enter valid phone number", (Context) PhoneNumberActivity.this);
            return false;
        }
        return true;
    }


    public boolean isValidPhoneNumber()
    {
        Phonenumber.PhoneNumber parsedPhoneNumber = getParsedPhoneNumber();
        return ((parsedPhoneNumber != null) && (phoneNumberUtil.isValidNumber(parsedPhoneNumber)));
    }

    public Phonenumber.PhoneNumber getParsedPhoneNumber()
    {
        //if there is no text to parse
        if (phoneNumberEditText.getText() == null) {
            return null;
        }

        try {
            String countryCode = countryCodePicker.getSelectedCountryNameCode();
            // The picker's region is used only as the default for numbers not written in
            // international form; input starting with "+" carries its own country code. Input that
            // cannot be parsed, such as letters or a single digit, throws and yields null.
            return phoneNumberUtil.parse(phoneNumberEditText.getText().toString().trim(), countryCode);

        } catch (NumberParseException e) {
            return null;
        }
    }
}
