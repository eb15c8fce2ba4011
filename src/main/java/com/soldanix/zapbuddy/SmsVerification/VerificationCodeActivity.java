/*
 * Runs Firebase phone sign-in for the number passed in, collects a six-digit code and returns the
 * signed-in user's uid to the caller. onCreate reads the PhoneCode and PhoneNumber extras through
 * initViews, shows a progress dialog and builds the verification callbacks. About 500 ms later it
 * starts verification and a 60-second countdown. The callbacks either store the verification id
 * and resend token, autofill the digits and sign in directly, or show the error. Manual entry uses
 * six one-character fields whose key and text listeners move focus and allow Continue only when
 * all six are filled. On success the activity sets result code 99 with the uid and finishes; going
 * back signs out and reopens the number screen.
 */
package com.soldanix.zapbuddy.SmsVerification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Verification.MTSNumberVerification;

import java.util.concurrent.TimeUnit;

public class VerificationCodeActivity
        extends AppCompatActivity
        implements TextWatcher, View.OnClickListener, View.OnKeyListener
{

    private static final String TAG = "VerificationCodeActivity";
    /**
     * Kept so that the keyboard and colour helpers, and code inside anonymous classes, can reach
     * this activity.
     */
    private Activity activity = this;

    private LinearLayout resendLayout, continueLayout;
    private Button continueButton, resendButton;
    private TextView countDownText;
    private EditText digit1, digit2, digit3, digit4, digit5, digit6;
    private CountDownTimer countDownTimer;
    private ProgressDialog progressDialog;

    private FirebaseAuth firebaseAuth;
    /**
     * Set by onCodeSent and null until then; resendCode goes back to the number screen while it is
     * null.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * verificationId is also set only by onCodeSent, so verifyCode does nothing while it is empty.
     * phoneCode and phoneNumber come from the intent extras.
     */
    private String phoneCode, phoneNumber, verificationId;

    private void initViews()
    {
        resendLayout = findViewById(R.id.rlResend);
        continueLayout = findViewById(R.id.llContinue);
        countDownText = findViewById(R.id.tvCountDownTimer);
        continueButton = findViewById(R.id.btnContinue);
        resendButton = findViewById(R.id.btnResendCode);
        digit1 = findViewById(R.id.etDigit1);
        digit2 = findViewById(R.id.etDigit2);
        digit3 = findViewById(R.id.etDigit3);
        digit4 = findViewById(R.id.etDigit4);
        digit5 = findViewById(R.id.etDigit5);
        digit6 = findViewById(R.id.etDigit6);

        continueLayout.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        digit1.setOnClickListener(this);
        digit2.setOnClickListener(this);
        digit3.setOnClickListener(this);
        digit4.setOnClickListener(this);
        digit5.setOnClickListener(this);
        digit6.setOnClickListener(this);
        digit1.setOnKeyListener(this);
        digit2.setOnKeyListener(this);
        digit3.setOnKeyListener(this);
        digit4.setOnKeyListener(this);
        digit5.setOnKeyListener(this);
        digit6.setOnKeyListener(this);

        digit1.addTextChangedListener(this);
        digit2.addTextChangedListener(this);
        digit3.addTextChangedListener(this);
        digit4.addTextChangedListener(this);
        digit5.addTextChangedListener(this);
        digit6.addTextChangedListener(this);

        firebaseAuth = FirebaseAuth.getInstance();
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("PhoneCode")) {
                phoneCode = getIntent().getStringExtra("PhoneCode");
            }

            if (getIntent().hasExtra("PhoneNumber")) {
                phoneNumber = getIntent().getStringExtra("PhoneNumber");
            }
        }
        // Resend stays disabled until the first countdown ends. updateResendState then applies the
        // disabled styling, and updateContinueState dims Continue because every field is still
        // empty.
        resendButton.setEnabled(false);
        updateContinueState();
        updateResendState();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // onBackPressed signs out, reopens the number screen and finishes, so the Up arrow behaves
        // exactly like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v)
    {
        // The digit fields are registered for clicks but have no case here, so tapping them only
        // focuses them.
        switch (v.getId()) {
            case R.id.btnContinue:
                verifyCode();
                break;

            case R.id.btnResendCode:
                resendCode();
                break;

            case R.id.llContinue:
                // A tap on the surrounding layout is forwarded only while updateContinueState has
                // made the button clickable, so the layout obeys the same "all six filled" rule.
                if (continueButton.isClickable()) {
                    continueButton.performClick();
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        switch (v.getId()) {
            case R.id.etDigit1:
                if ((keyCode != KeyEvent.KEYCODE_DEL) && (digit1.getText().toString().trim().length() == 1)) {
                    digit2.requestFocus();
                }
                break;

            case R.id.etDigit2:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit2.getText().toString().trim().length() == 0) {
                        digit1.requestFocus();
                    }
                } else if (digit2.getText().toString().trim().length() == 1) {
                    digit3.requestFocus();
                }
                break;

            case R.id.etDigit3:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit3.getText().toString().trim().length() == 0) {
                        digit2.requestFocus();
                    }
                } else if (digit3.getText().toString().trim().length() == 1) {
                    digit4.requestFocus();
                }
                break;

            case R.id.etDigit4:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit4.getText().toString().trim().length() == 0) {
                        digit3.requestFocus();
                    }
                } else if (digit4.getText().toString().trim().length() == 1) {
                    digit5.requestFocus();
                }
                break;

            case R.id.etDigit5:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit5.getText().toString().trim().length() == 0) {
                        digit4.requestFocus();
                    }
                } else if (digit5.getText().toString().trim().length() == 1) {
                    digit6.requestFocus();
                }
                break;

            case R.id.etDigit6:
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit6.getText().toString().trim().length() == 0) {
                        digit5.requestFocus();
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the field still inserts or deletes the
        // character normally.
        return false;
    }

    private void verifyCode()
    {
        hideKeyboard(activity);

        // Does nothing unless all six fields are filled and onCodeSent has delivered an id. Fields
        // holding 1,2,3,4,5,6 give the code "123456".
        if (isCodeComplete()) {
            //Checking for verification id
            if (!TextUtils.isEmpty(verificationId)) {
                //verifying user
                verifyWithCode(verificationId, digit1.getText().toString().trim() + digit2.getText().toString().trim() + digit3.getText().toString().trim() + digit4.getText().toString().trim() + digit5.getText().toString().trim() + digit6.getText().toString().trim());
            }
        }
    }

    private void resendCode()
    {
        hideKeyboard(activity);

        // Without a resend token no code has been sent yet, so the activity falls back to the
        // number screen, which also signs out.
        if (resendToken != null) {
            sendVerificationCode("+" + phoneCode + phoneNumber, resendToken);
        } else {
            onBackPressed();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * One watcher serves all six fields, so the focused field is used to tell which one changed. A
     * length of 1 moves focus to the next field; any other length, such as a cleared field, moves
     * it to the previous one. fillCodeFromCredential's setText calls also pass through here.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        if (digit1.hasFocus()) {
            updateContinueState();
            if (s.toString().length() == 1) {
                digit2.requestFocus();
            }
        } else if (digit2.hasFocus()) {
            updateContinueState();
            if (s.toString().length() == 1) {
                digit3.requestFocus();
            } else {
                digit1.requestFocus();
            }
        } else if (digit3.hasFocus()) {
            updateContinueState();
            if (s.toString().length() == 1) {
                digit4.requestFocus();
            } else {
                digit2.requestFocus();
            }
        } else if (digit4.hasFocus()) {
            updateContinueState();
            if (s.toString().length() == 1) {
                digit5.requestFocus();
            } else {
                digit3.requestFocus();
            }
        } else if (digit5.hasFocus()) {
            updateContinueState();
            if (s.toString().length() == 1) {
                digit6.requestFocus();
            } else {
                digit4.requestFocus();
            }
        } else if (digit6.hasFocus()) {
            updateContinueState();
            if (s.toString().length() != 1) {
                digit5.requestFocus();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification_code);

        Toolbar toolbar = findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Log into ZapBuddy");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initViews();

        // The dialog stays up until a callback or a later step dismisses it or replaces it.
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.sending_code), true, this);
        progressDialog.show();

        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks()
        {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential)
            {
                // Called when Firebase verifies the number without manual entry. The dialog
                // switches to the verifying text, and sign-in runs 500 ms later through a Handler
                // on this thread.
                Log.d(TAG, "onVerificationCompleted");
                progressDialog.setMessage(getString(R.string.verifying));

                //fill all code fields
                fillCodeFromCredential(phoneAuthCredential);
                final PhoneAuthCredential credential = phoneAuthCredential;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        signInWithCredential(credential);
                    }
                }, 500);
            }

            @Override
            public void onVerificationFailed(FirebaseException e)
            {
                Log.d(TAG, "onVerificationFailed" + e);
                // On failure the dialog is dismissed and the exception's message is shown; the
                // resend button stays in whatever state the countdown left it.
                DialogUtils.dismissProgressDialog(progressDialog);

                if (e != null) {
                    DialogUtils.showMessage(e.getLocalizedMessage(), (Context) VerificationCodeActivity.this);
                }
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token)
            {
                Log.d(TAG, "onCodeSent");

                DialogUtils.dismissProgressDialog(progressDialog);
                // The id is used by verifyWithCode to build a credential, and the token by
                // resendCode to force a new SMS.
                verificationId = s;
                resendToken = token;
            }
        };

        // Verification starts 500 ms after onCreate. The number is "+" followed by the calling
        // code and the national number; for example, "44" and "2079460018" become "+442079460018".
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startVerification("+" + phoneCode + phoneNumber);
            }
        }, 500);
    }

    //fill all code fields
    private void fillCodeFromCredential(PhoneAuthCredential credential)
    {
        // The credential carries no SMS code when Firebase verifies the number without one, so the
        // fields are left as they are.
        if (credential.getSmsCode() == null)
                return;

        try {
            // A code shorter than six characters throws on the missing index and is only logged.
            // Any fields already filled keep their digits.
            char[] chars = credential.getSmsCode().toCharArray();
            digit1.setText(String.valueOf(chars[0]));
            digit2.setText(String.valueOf(chars[1]));
            digit3.setText(String.valueOf(chars[2]));
            digit4.setText(String.valueOf(chars[3]));
            digit5.setText(String.valueOf(chars[4]));
            digit6.setText(String.valueOf(chars[5]));
            digit6.requestFocus();
            hideKeyboard(this);
        }catch(Exception e){
            Log.w(TAG, "ignore exception");
        }
    }


    private void hideKeyboard(Activity activity)
    {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        if (im != null) {
            im.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }


    private void signInWithCredential(PhoneAuthCredential credential)
    {
        // Passing the activity ties the listener to this activity's lifecycle, so it is removed
        // when the activity stops. Success continues in onSignInResult; failure goes to
        // showSignInError.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
        {
            @Override
            public void onComplete(Task<AuthResult> task)
            {
                if (task.isSuccessful()) {
                    onSignInResult(task);
                } else {
                    showSignInError(task);
                }
            }
        });
    }

    private void onSignInResult(Task<AuthResult> task)
    {
        // A successful task may still lack a result or a user; both cases are reported as errors.
        // Otherwise the uid is returned after 500 ms.
        if (task.getResult() != null) {
            AuthResult result = task.getResult();
            if (result.getUser() != null) {
                final FirebaseUser user = result.getUser();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        returnResultToCaller(user.getUid());
                    }
                }, 500);

            } else {
                showSignInError(task);
            }
        } else {
            showSignInError(task);
        }
    }

    private void showSignInError(Task<AuthResult> task)
    {
        // Uses the exception's localized message when there is one, and a generic message
        // otherwise.
        DialogUtils.dismissProgressDialog(progressDialog);
        if (task.getException() != null) {
            DialogUtils.showMessage(task.getException().getLocalizedMessage(), (Context) VerificationCodeActivity.this);
        } else {
            DialogUtils.showMessage("Verification failed", (Context) VerificationCodeActivity.this);
        }
    }

    private void returnResultToCaller(String firebaseUid)
    {
        DialogUtils.dismissProgressDialog(progressDialog);
        Intent data = new Intent();
        data.putExtra(MTSNumberVerification.RESULT_KEY, firebaseUid);
        // The result code is 99, not RESULT_OK, so the caller must check for 99. Because the
        // number screen started this one with FORWARD_RESULT, the result reaches that screen's own
        // caller.
        setResult(99, data);
        finish();
    }

    private boolean isCodeComplete()
    {

        // Each field is trimmed first, so a field holding only whitespace counts as empty.
        if (TextUtils.isEmpty(digit1.getText().toString().trim())) {
            return false;
        }

        if (TextUtils.isEmpty(digit2.getText().toString().trim())) {
            return false;
        }

        if (TextUtils.isEmpty(digit3.getText().toString().trim())) {
            return false;
        }

        if (TextUtils.isEmpty(digit4.getText().toString().trim())) {
            return false;
        }

        if (TextUtils.isEmpty(digit5.getText().toString().trim())) {
            return false;
        }

        if (TextUtils.isEmpty(digit6.getText().toString().trim())) {
            return false;
        }

        return true;
    }

    private void updateContinueState()
    {
        // Incomplete input dims the layout to half opacity and makes the button unclickable, which
        // also blocks the forwarding in onClick.
        if (!isCodeComplete()) {
            continueLayout.setAlpha(0.5f);
            continueButton.setClickable(false);
        } else {
            continueLayout.setAlpha(1f);
            continueButton.setClickable(true);
        }
    }

    private void signOut()
    {
        firebaseAuth.signOut();
    }

    @Override
    public void onBackPressed()
    {
        // Sign-out discards any session from a completed verification. The number screen is
        // started fresh before this activity finishes.
        signOut();
        startActivity(new Intent(VerificationCodeActivity.this, PhoneNumberActivity.class));
        finish();
        super.onBackPressed();
    }

    private void startVerification(String phoneNumber)
    {
        // Uses a 60-second timeout bound to this activity; the countdown started next runs for the
        // same length of time.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                callbacks
        );
        startCountDown();
    }

    private void startCountDown()
    {
        // Cancels any running timer so that a resend never leaves two timers writing to the
        // countdown text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Shows whole seconds left; for example, 59400 ms displays "59". A tick at exactly
                // 60000 ms is skipped.
                if (millisUntilFinished < 60 * 1000) {
                    countDownText.setText("" + millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish()
            {
                countDownText.setText("");
                // After the countdown ends, the resend button is enabled and its styling is
                // refreshed.
                resendButton.setEnabled(true);
                updateResendState();
            }
        };
        countDownTimer.start();
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the timer so onFinish cannot touch the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void sendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token)
    {
        // The old dialog is dismissed before a new one is created, so only one dialog is on screen
        // at a time.
        DialogUtils.dismissProgressDialog(progressDialog);
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.sending_code), true, this);
        progressDialog.show();

        // Passing the token forces Firebase to send a new SMS. The countdown restarts and resend
        // is disabled again until it ends.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                callbacks,
                token
        );
        startCountDown();
        resendButton.setEnabled(false);
        updateResendState();
    }

    private void verifyWithCode(String verificationId, String code)
    {
        DialogUtils.dismissProgressDialog(progressDialog);
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.verifying), true, this);
        progressDialog.show();
        // The credential combines the id from onCodeSent with the typed code; a wrong code fails
        // in signInWithCredential and shows its error there.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }


    private void updateResendState()
    {
        // When enabled, the countdown is hidden and the button gets a dark border and full colour.
        // When disabled, the countdown shows and the button gets a light border and half-opacity
        // colour.
        if (resendButton.isEnabled()) {
            countDownText.setVisibility(View.GONE);

            resendLayout.setBackgroundResource(R.drawable.border_red_dark);
            resendButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));


        } else {
            countDownText.setVisibility(View.VISIBLE);

            resendLayout.setBackgroundResource(R.drawable.border_red_light);
            resendButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary_opacity50));
        }
    }


}
