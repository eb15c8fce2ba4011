/*
 * Wraps the SmsVerifier singleton for an Activity, showing a progress dialog while a code is sent
 * or checked and forwarding the outcome to a ControllerCallback. start must come first because it
 * builds the SmsVerifier.Listener that sendCode, resendCode and verifyCode pass along. sendCode
 * remembers the phone number, which resendCode and verifyCode reuse, and reset clears the number,
 * callback and listener.
 */
package com.soldanix.zapbuddy.Verification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Verification.sms.SmsVerifier;

public class VerificationController {

    public interface ControllerCallback{
        void onVerified();
        void onError();
    } 

    private final String tag = VerificationController.class.getCanonicalName();

    /**
     * Set by sendCode; resendCode and verifyCode send to this number, so sendCode has to run
     * before them.
     */
    private String phoneNumber;

    public void start(final Activity activity, final ControllerCallback verifier){
        this.verifier = verifier;
        listener = new SmsVerifier.Listener() {
            @Override
            public void onCodeSent(SmsVerifier.Result result) {
                Log.d(tag, "onCodeSent");
                dismissProgress();
            }

            @Override
            public void onVerified(SmsVerifier.Result result) {
                dismissProgress();
                if(verifier != null)
                    verifier.onVerified();
            }

            @Override
            public void onFailed(SmsVerifier.Result result) {
                dismissProgress();
                // A failure shows result.error as a toast before the callback's onError runs.
                Toast.makeText(activity, result.error, Toast.LENGTH_SHORT).show();
                if(verifier != null)
                    verifier.onError();
            }
        };


    }

    public void sendCode(final Activity activity, final String phone) {
        showProgress(activity, activity.getString(R.string.sending_code));
        this.phoneNumber = phone;

        // SmsVerifier is called 500 ms later, on the looper of the thread that called sendCode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SmsVerifier.getInstance().sendCode(phone, listener, activity);
            }
        }, 500);
    }

    public void resendCode(Activity activity){
        showProgress(activity, activity.getString(R.string.sending_code));
        SmsVerifier.getInstance().sendCode(phoneNumber, listener, activity);
    }


    public void verifyCode(final Activity activity, final String code) {

        // Posting with no delay runs the dialog and the check on a later pass of the current
        // thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showProgress(activity, activity.getString(R.string.verifying));
                SmsVerifier.getInstance().verifyCode(phoneNumber, code, listener, activity);
            }
        });
    }

    private void showProgress(Activity activity, String message){
        dismissProgress();
        progressDialog = DialogUtils.createProgressDialog(message, true, activity);
        progressDialog.show();
    }

    private void dismissProgress(){
        DialogUtils.dismissDialog(progressDialog);
    }

    /**
     * The progress dialog is left as it is; the listener stays null until start runs again.
     */
    public void reset(){
        phoneNumber = "";
        verifier = null;
        listener = null;
    }

    private ProgressDialog progressDialog;
    private SmsVerifier.Listener listener;
    private ControllerCallback verifier;

}
