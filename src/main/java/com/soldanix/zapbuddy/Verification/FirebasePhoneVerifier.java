/*
 * Drives Firebase phone-number sign-in for an Activity, showing a progress dialog while SMS codes
 * are sent and checked. startVerification must run first: it takes the FirebaseAuth instance,
 * stores the listener and builds the state callbacks that sendCode and resendCode hand to
 * PhoneAuthProvider. Those callbacks keep the verification id and resend token from onCodeSent for
 * verifyCode and resendCode, or sign in directly when Firebase completes verification itself.
 * signIn reports the outcome to the listener, and reset signs out and clears the stored state.
 */
package com.soldanix.zapbuddy.Verification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.FirebaseException;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;

import java.util.concurrent.TimeUnit;

public class FirebasePhoneVerifier {

    /**
     * Gets the SMS code when Firebase reads it automatically, then the sign-in outcome; onError
     * receives the exception's localized message, or an empty string if that message can't be
     * read.
     */
    public interface VerificationCallback{
        void onCodeReceived(String code);
        void onSuccess();
        void onError(String message);
    }

    private final String tag = FirebasePhoneVerifier.class.getCanonicalName();

    /**
     * Set by onCodeSent; verifyCode skips sign-in while it is null or empty, as it is after reset.
     */
    private String verificationId;
    /**
     * Kept from onCodeSent so resendCode can ask Firebase to resend the SMS; it is null before the
     * first code arrives and after reset.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private FirebaseAuth auth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    private ProgressDialog progressDialog;
    private VerificationCallback listener;

    public void startVerification(final Activity activity, final VerificationCallback callback){
        auth = FirebaseAuth.getInstance();
        listener = callback;
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase verified the number without manual entry, so the listener gets the
                // detected code and sign-in follows after a short delay.
                Log.d(tag, "onVerificationCompleted: "+phoneAuthCredential);
                updateProgressMessage(activity.getString(R.string.verifying));
                if(callback != null)
                    callback.onCodeReceived(phoneAuthCredential.getSmsCode());
                // signIn is posted 500 ms later on the looper of the thread that runs this
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        signIn(activity, phoneAuthCredential);
                    }
                }, 500);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.d(tag, "onVerificationFailed");
                dismissProgress();
                // Every failure shows the same quota message, whatever the exception, and the
                // listener is not called.
                Toast.makeText(activity, R.string.sms_verification_fire_base_quota_full, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
                Log.d(tag, "onCodeSent");
                Log.d(tag, "token: "+token);
                dismissProgress();
                // s is the verification id that verifyCode pairs with the typed code to build a
                // credential.
                verificationId = s;
                resendToken = token;
            }
        };
    }

    public void verifyCode(Activity activity, String code) {
        showProgress(activity, activity.getString(R.string.verifying));
        // Without an id from onCodeSent no credential can be built, so sign-in does not run.
        if(!TextUtils.isEmpty(verificationId)) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signIn(activity, credential);
        }
    }

    private void signIn(final Activity activity, PhoneAuthCredential credential) {
        // Because the listener is bound to the activity, it is removed if that activity stops
        // before the task completes.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        dismissProgress();
                        if (task.isSuccessful()) {
                            if(listener != null)
                                listener.onSuccess();
                        } else {
                            // getException can return null, so a thrown exception leaves the
                            // message empty.
                            String message = "";
                            try{
                                message = task.getException().getLocalizedMessage();
                            }catch (Exception e){
                                // the message stays empty
                            }
                            if(listener != null)
                                listener.onError(message);
                        }
                    }
                });
    }

    public void sendCode(final Activity activity, final String phone) {
        showProgress(activity, activity.getString(R.string.sending_code));
        // verifyPhoneNumber runs 500 ms later with a 60 second timeout, using the callbacks built
        // by startVerification.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PhoneAuthProvider.getInstance()
                        .verifyPhoneNumber(phone, 60, TimeUnit.SECONDS,
                                activity, callbacks);
            }
        }, 500);

    }

    /**
     * Passing resendToken asks Firebase to send a new SMS for the same number.
     */
    public void resendCode(Activity activity, String phone) {
        showProgress(activity, activity.getString(R.string.sending_code));
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(phone, 60, TimeUnit.SECONDS,
                        activity, callbacks, resendToken);
    }

    private void showProgress(Activity activity, String message){
        // The current dialog is closed before the field is replaced, so successive calls don't
        // leave earlier dialogs open.
        dismissProgress();
        progressDialog = DialogUtils.createProgressDialog(message, true, activity);
        progressDialog.show();
    }

    private void updateProgressMessage(String message){
        // Only a dialog that is showing is updated; nothing happens if none was created or it was
        // already dismissed.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.setMessage(message);
        }
    }

    private void dismissProgress(){
        DialogUtils.dismissDialog(progressDialog);
    }

    /**
     * After this, sendCode and resendCode pass null callbacks, and onError or onSuccess are not
     * called, until startVerification runs again.
     */
    public void reset(){
        auth.signOut();
        auth = null;
        verificationId = "";
        listener = null;
        resendToken = null;
        callbacks = null;
    }

}
