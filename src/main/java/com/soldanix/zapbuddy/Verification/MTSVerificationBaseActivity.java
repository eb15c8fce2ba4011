/*
 * Base class for verification screens. onCreate prepares a progress dialog, registers an
 * MTSSMSBroadcastReceiver with itself as listener, starts the SMS Retriever, and registers a
 * non-exported receiver for PIN broadcasts. Retrieved codes go to the subclass through applyCode,
 * and timeouts go to onVerificationTimeout. PIN broadcasts go to verifyPin, which checks the pin
 * with CheckMobiService and either calls onVerificationComplete through onPinVerified or shows an
 * error dialog. The phone state receiver is registered only when registerPhoneStateReceiver is
 * called, and onDestroy unregisters all three receivers.
 */
package com.soldanix.zapbuddy.Verification;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.api.CheckMobiService;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.response.VerifyPinResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.receivers.phone.PhoneStateReceiver;
import com.soldanix.zapbuddy.theme.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MTSVerificationBaseActivity extends AppCompatActivity implements MTSSMSBroadcastReceiver.SmsListener {

    private MTSSMSBroadcastReceiver smsReceiver;
    private PhoneStateReceiver phoneStateReceiver;
    private ProgressDialog progressDialog;

    /**
     * Subclass hooks: applyCode gets the code extracted by the SMS receiver,
     * onVerificationComplete runs after a validated pin, and onVerificationTimeout runs when the
     * retriever times out.
     */
    abstract protected void applyCode(String code);
    abstract protected void onVerificationComplete();
    abstract protected void onVerificationTimeout();

    private final BroadcastReceiver verificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Accepts both actions; the filter registered below lists both.
            if ( intent.getAction().equals("SmsListener.SMS_TO_VERIFY") || intent.getAction().equals("CallListener.CALL_TO_VERIFY") ) {
                // The pin and its verification id come as extras and are passed to verifyPin as
                // code and id.
                String checkMobiCode = intent.getStringExtra("ValidationController.PIN_EXTRA");
                String type = intent.getStringExtra("ValidationController.ID_EXTRA");
                verifyPin(checkMobiCode, type);
            }
        }
    };

    protected void verifyPin(String code, String id) {
        System.out.println("verifyPin");
        // If either value is empty, nothing happens: no progress dialog, no request and no error.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(id)) {
            showProgress();
            // The progress dialog is shown before the call, and both callback branches hide it
            // before reporting.
            CheckMobiService.verifyPin(this, id, code, new Callback<VerifyPinResponse>() {
                @Override
                public void onResponse(Call<VerifyPinResponse> call, Response<VerifyPinResponse> response) {
                    hideProgress();
                    boolean result = false;
                    if (response.isSuccessful()) {
                        VerifyPinResponse body = response.body();
                        if (body.isValidated()) {
                            result = true;
                        }
                    }
                    // A non-successful HTTP status or an unvalidated body shows the same
                    // incorrect-pin error as a network failure.
                    if (result) {
                        onPinVerified();
                    } else    {
                        showErrorResId(R.string.NumberInputActivity_incorrect_pin);
                    }
                }

                @Override
                public void onFailure(Call<VerifyPinResponse> call, Throwable t) {
                    hideProgress();
                    showErrorResId(R.string.NumberInputActivity_incorrect_pin);
                }
            });
        }
    }

    /**
     * Subclasses can override this to act before or instead of onVerificationComplete.
     */
    protected void onPinVerified() {
        onVerificationComplete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is only created here; showProgress displays it later, during a pin check.
        showProgressDialog();
        setupSmsRetriever();
        registerVerificationReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterSmsReceiver();
        unregisterVerificationReceiver();
        unregisterPhoneStateReceiver();

        super.onDestroy();
    }

    private void registerVerificationReceiver() {
        IntentFilter filter = new IntentFilter("CallListener.CALL_TO_VERIFY");
        filter.addAction("SmsListener.SMS_TO_VERIFY");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside this app.
        registerReceiver(verificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterVerificationReceiver() {
        if ( verificationReceiver != null ) {
            unregisterReceiver(verificationReceiver);
        }
    }

    //region SmsRetriever Setup
    private void setupSmsRetriever() {
        // setup smsReceiver
        smsReceiver = new MTSSMSBroadcastReceiver();
        smsReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The broadcast permission only admits senders that hold the Play services SEND
        // permission. The null handler delivers onReceive on the main thread.
        this.registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);

        // start the SMS retriever
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // SMS retriever started
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // SMS retriever could not be started
            }
        });
    }

    private void unregisterSmsReceiver() {
        // smsReceiver is assigned in onCreate, so it is non-null whenever onCreate ran.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }
    //endregion

    //region registerPhoneStateReceiver / unregisterPhoneStateReceiver
    public void registerPhoneStateReceiver() {
        // The null check prevents a second registration. unregisterPhoneStateReceiver resets the
        // field so the receiver can be registered again.
        if ( phoneStateReceiver == null ) {
            phoneStateReceiver = new PhoneStateReceiver();
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }
    public void unregisterPhoneStateReceiver() {
        if ( phoneStateReceiver != null ) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }
    //endregion

    private void showProgressDialog() {
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), false, this);
        progressDialog.setTitle(getResources().getString(R.string.NumberInputActivity_verifying_phone_number));
    }

    protected void showProgress() {
        // The isShowing checks make repeated show and hide calls harmless.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showErrorResId(int errorResId) {
        showErrorMessage(getResources().getString(errorResId));
    }

    protected void showErrorMessage(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeUtils.isDarkTheme() ?
                R.style.DarkThemeAlert : R.style.LightThemeAlert);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog; the verification state is unchanged,
                        // so another pin can be tried.
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    public void onSmsCodeReceived(String code) {
        // Codes from the SMS Retriever are handed to the subclass rather than sent to verifyPin
        // here.
        applyCode(code);
    }

    @Override
    public void onTimeout() {
        onVerificationTimeout();
    }
}
