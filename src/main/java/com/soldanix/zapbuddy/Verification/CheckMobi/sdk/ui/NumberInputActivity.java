/*
 * Collects a country and a local phone number, checks the number with VerificationService, and
 * then runs a missed-call ("reverse_cli") verification. The send button saves the chosen country
 * through VerificationManager, asks for phone-state, call-log and call permissions, and then sends
 * the number. The reply, or a response parsed from a fallback string on failure, is shown in a
 * confirm dialog. Choosing continue stores that response and asks VerificationApi for the next
 * step. For reverse_cli a PhoneStateReceiver is registered and a 20 second timer runs; the
 * receiver is unregistered when the request fails, the timer ends, no step remains or the activity
 * is destroyed.
 */
package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Verification.MTSNumberVerification;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.api.VerificationService;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.PhoneNumberInfo;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.rest.response.VerificationResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.rest.response.VerificationStatus;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.storage.VerificationManager;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.telephony.receiver.PhoneStateReceiver;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.util.VerificationApi;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import e.d_2;
import e.l;

public class NumberInputActivity extends BaseVerificationActivity {
    public static final String TAG = "NumberInputActivity";
    private CountryCodePicker countryCodePicker;
    private EditText phoneNumberInput;
    private Button sendButton;
    /**
     * Set only when the user presses continue in the confirm dialog; requestVerificationCode reads
     * its number, so it must be assigned before any code request.
     */
    private VerificationResponse pendingVerification;
    /**
     * Stays null until a reverse_cli request succeeds, which is why cancelCountDown checks it
     * before cancelling.
     */
    private CountDownTimer countDownTimer;
    /**
     * Non-null exactly while the receiver is registered; the register and unregister helpers rely
     * on this to avoid registering twice or unregistering an absent receiver.
     */
    private PhoneStateReceiver phoneStateReceiver;


    private ActivityLifecycleHelper sessionTracker = new ActivityLifecycleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session tracker is notified before super.onCreate runs.
        sessionTracker.onActivityCreated(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_number_input);

        if(f()!=null)
        {
            f().a("Log into ZapBuddy");
        }

        // Views must be bound before the button listener is attached, since setupSendButton uses
        // sendButton.
        bindViews();
        setupSendButton();
    }

    private void registerPhoneStateReceiver() {
        // Guarding on null makes repeated calls harmless: a second request while one is pending
        // reuses the registered receiver.
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        }
    }

    private void unregisterPhoneStateReceiver() {
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            // Clearing the field lets a later request register again, and makes a second
            // unregister a no-op instead of an error from unregisterReceiver.
            phoneStateReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionTracker.onActivityResumed(this);

    }

    @Override
    protected void onDestroy() {

        // Releases the receiver if a verification was still waiting when the activity ends.
        unregisterPhoneStateReceiver();
        super.onDestroy();
    }

    private void bindViews() {
        countryCodePicker = findViewById(R.id.countryCodePicker);
        phoneNumberInput = EditText.class.cast(findViewById(R.id.etPhoneNumber));
        sendButton = Button.class.cast(findViewById(R.id.btnSendConfirmationCode));

        // Preselects the country from the network's country ISO code; when it is empty or no
        // TelephonyManager exists, the picker is left to auto-detect instead.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simCountry = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(simCountry)) {
                countryCodePicker.setCountryForNameCode(simCountry);
            }else
            {
                countryCodePicker.setAutoDetectedCountry(true);
            }
        }else
        {
            countryCodePicker.setAutoDetectedCountry(true);
        }

        // A phone number passed in the launching intent prefills the input, so the user only has
        // to confirm it.
        if(getIntent().getExtras() != null) {
            String phoneNumber = getIntent().getStringExtra(MTSNumberVerification.EXTRA_PHONE_NUMBER);
            if (phoneNumber != null) {
                phoneNumberInput.setText(phoneNumber);
            }
        }
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
    }

    /**
     * Asks VerificationApi for the next step of the confirmed response. A reverse_cli step without
     * both READ_PHONE_STATE and READ_CALL_LOG stops waiting instead of requesting a call. Any
     * other step is requested with errors shown. No step at all means the retry limit was reached,
     * so the receiver is released and a toast explains it.
     */
    private void handleVerificationCheck(VerificationResponse verification) {

        VerificationResponse.VerificationStep step = VerificationApi.nextStep(this, verification);
        if (step != null) {
            if (step.getMethod().equals("reverse_cli")
                    && (checkPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || checkPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)) {

                cancelMissedCallWait();

            } else {
                requestVerificationCode(step.getMethod(), false);
            }
        } else {
            unregisterPhoneStateReceiver();
            Toast.makeText(this, R.string.NumberInputActivity_missed_call_retry_limit_excceded, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing for "sms". Otherwise it registers the phone-state receiver first, so a missed
     * call that arrives quickly is not lost, and then asks VerificationApi to send a code to
     * pendingVerification's number.
     */
    private void requestVerificationCode(final String method, final boolean silent) {
        if(method.equals("sms"))
            return;

        registerPhoneStateReceiver();

        d_2<VerificationStatus> callback = new d_2<VerificationStatus>() {
            @Override
            public void a(e.b_2<VerificationStatus> call, l<VerificationStatus> response) {
                System.out.println(response);
                // Only a reverse_cli success starts the wait timer; an unsuccessful response
                // releases the receiver, and silent only hides the error in this branch, since a
                // thrown failure below always shows it.
                if (response.a()) {
                    if (method.equals("reverse_cli")) {
                        startMissedCallTimer();
                    }
                } else {
                    unregisterPhoneStateReceiver();
                    if (!silent) {
                        showError(R.string.NumberInputActivity_server_error);
                    }
                }
            }

            @Override
            public void a(e.b_2<VerificationStatus> call, Throwable t) {
                System.out.println(t.toString());
                unregisterPhoneStateReceiver();
                showError(R.string.NumberInputActivity_server_error);
            }
        };

        VerificationApi.requestCode(this, method, pendingVerification.getNumber(), callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is passed straight back to this activity's caller with the same result
        // and data, and the activity then closes.
        if (requestCode == 2) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Returns a value that callers compare with PackageManager.PERMISSION_GRANTED.
     */
    private int checkPermission(String permission) {
        return androidx.core.content.a_2.b(this, permission);
    }


    private void startVerificationFlow(VerificationResponse verification) {
        handleVerificationCheck(verification);
    }

    /**
     * Uses the same nextStep lookup as handleVerificationCheck, so the tutorial dialog and the
     * actual request agree; with no remaining step it answers false.
     */
    private boolean isReverseCli(VerificationResponse verification) {
        VerificationResponse.VerificationStep step = VerificationApi.nextStep(this, verification);
        if (step != null) {
            return step.getMethod().equals("reverse_cli");
        } else {
            return false;
        }
    }

    /**
     * Shows progress for at most 20 seconds, with empty ticks every second. If the timer runs out,
     * the progress is hidden and the receiver is released, ending the wait for the missed call.
     */
    private void startMissedCallTimer() {
        showProgress();
        countDownTimer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                hideProgress();
                cancelMissedCallWait();
            }
        };

        countDownTimer.start();
    }

    private void onSendClicked() {
        // The country is saved first with an empty third value and read back, so a null read-back
        // is treated as a missing country code.
        VerificationManager.getInstance().savePhoneNumber(this, new PhoneNumberInfo(countryCodePicker.getSelectedCountryCode(), countryCodePicker.getSelectedCountryName(), ""));

        final PhoneNumberInfo phoneNumberInfo = VerificationManager.getInstance().getPhoneNumber(this);
        final String localNumber = phoneNumberInput.getText().toString();
        if (phoneNumberInfo == null) {
            showError(R.string.NumberInputActivity_country_code_empty_error);
        } else if (TextUtils.isEmpty(localNumber)) {
            showError(R.string.NumberInputActivity_number_empty_error);
        }
        else {
            final NumberInputActivity activity = this;
            // The number is only sent after all three permissions are granted. The rationale and
            // permanently-denied messages are shown by PermissionHelper when the user refuses.
            PermissionHelper.with(this)
                    .permissions(new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.CALL_PHONE})
                    .check()
                    .rationale(getString(R.string.NumberInputActivity_call_log_permissions_message), new int[]{R.drawable.ic_phone_black_24dp})
                    .permanentlyDenied(getString(R.string.NumberInputActivity_call_log_permissions_but_it_has_been_permanently_denied))
                    .onGranted(() ->  activity.startCodeVerification(phoneNumberInfo, localNumber))
                    .start();
        }
    }

    private void startCodeVerification(PhoneNumberInfo phoneNumberInfo, String localNumber) {
        sendVerificationRequest(phoneNumberInfo, localNumber);
    }


    /**
     * The local number is stored before the request, so VerificationManager holds both the country
     * and the number while the reply is pending.
     */
    private void sendVerificationRequest(final PhoneNumberInfo phoneNumberInfo, final String localNumber) {
        showProgress();
        VerificationManager.getInstance().storePhoneNumber(this, localNumber);

        d_2<VerificationResponse> callback = new d_2<VerificationResponse>() {
            @Override
            public void a(e.b_2<VerificationResponse> call, l<VerificationResponse> response) {
                hideProgress();
                // Any unsuccessful reply, like a thrown failure below, is turned into a
                // VerificationResponse parsed from VerificationService.getErrorMessage for the
                // same number. The user then still sees a confirm dialog, with the invalid-number
                // message instead of the valid one.
                if(response != null && response.a())
                    showValidNumberDialog(response.b());
                else
                {
                    String json = VerificationService.getErrorMessage(phoneNumberInfo, localNumber);
                    showInvalidNumberDialog(VerificationResponse.parse(json));
                }
            }
            @Override
            public void a(e.b_2<VerificationResponse> call, Throwable t) {
                hideProgress();
                String json = VerificationService.getErrorMessage(phoneNumberInfo, localNumber);
                showInvalidNumberDialog(VerificationResponse.parse(json));
            }

        };

        VerificationService.verify(phoneNumberInfo, localNumber, callback);
    }

    private void showValidNumberDialog(VerificationResponse verification) {
        showNumberConfirmDialog(R.string.NumberInputActivity_valid_number_verification_message, verification);
    }

    private void showInvalidNumberDialog(VerificationResponse verification) {
        showNumberConfirmDialog(R.string.NumberInputActivity_invalid_number_verification_message, verification);
    }


    /**
     * The message resource is formatted with the display name, or with the raw number when the
     * response has no display name.
     */
    private void showNumberConfirmDialog(final int message, final VerificationResponse verification) {
        String number = verification.getDisplayName();
        if (number == null) {
            number = verification.getNumber();
        }


        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(this,  ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);
        builder.b(getResources().getString(message, number));


        builder.a(getResources().getString(R.string.NumberInputActivity_button_continue), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The response is kept both here and in VerificationManager before moving on;
                // requestVerificationCode depends on pendingVerification being set at this point.
                pendingVerification = verification;
                VerificationManager.getInstance().setResponse(pendingVerification);
                proceedAfterConfirm(verification);
            }
        });


        builder.b(getResources().getString(R.string.NumberInputActivity_button_edit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit only closes the dialog, leaving the entered number in place for correction.
                dialog.cancel();
            }
        });

        // create alert dialog
        builder.c();
    }

    /**
     * For a reverse_cli step a tutorial dialog explains the missed call first, and the flow starts
     * only from its continue button; other methods start at once.
     */
    private void proceedAfterConfirm(final VerificationResponse verification) {
        if (isReverseCli(verification)) {
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(this, ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);
            builder.c(R.drawable.ic_warning_black_24dp);
            builder.a(getResources().getString(R.string.NumberInputActivity_missed_call_tutorial_title));
            builder.b(getResources().getString(R.string.NumberInputActivity_missed_call_tutorial));
            builder.a(getResources().getString(R.string.NumberInputActivity_button_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startVerificationFlow(verification);

                }
            });

            // create alert dialog
            builder.c();
        } else {
            startVerificationFlow(verification);
        }
    }


    @Override
    protected void cancelCountDown() {
        // The timer only exists after a successful reverse_cli request, so it may still be null
        // here; the base class's own cancel logic runs afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.cancelCountDown();
    }

    /**
     * Waiting for the missed call ends by releasing the phone-state receiver; any running timer is
     * left to cancelCountDown.
     */
    private void cancelMissedCallWait() {
        unregisterPhoneStateReceiver();
    }

    @Override
    protected boolean usesBackButton() {
        return true;
    }
}
