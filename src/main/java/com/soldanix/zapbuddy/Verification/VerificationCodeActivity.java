/*
 * Runs the code-entry step of phone verification for the number given in the PhoneCode and
 * PhoneNumber extras, using either a four-digit flow driven by smsVerifier or a six-digit flow
 * driven by missedCallVerifier. usesSmsVerification picks the flow each time it is called, so the
 * choice can switch to six digits partway through the session. onCreate binds the views, starts
 * both verifiers and, 500 ms later, sends the first code through the chosen flow and starts the
 * 60-second countdown that keeps the resend and call-me buttons disabled. A code comes in through
 * typing, applyCode, onCodeReceived or a requested call. Every success callback ends in
 * returnResult, which sets RESULT_OK with the full number and finishes, and onDestroy then resets
 * both verifiers and cancels both timers.
 */
package com.soldanix.zapbuddy.Verification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.CheckMobiSdk;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.response.CallVerificationResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.api.CallVerificationApi;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationCodeActivity extends MTSVerificationBaseActivity implements TextWatcher,
        View.OnClickListener,
        View.OnKeyListener,
        FirebasePhoneVerifier.VerificationCallback,
        VerificationController.ControllerCallback {

    private static final String logTag = "VerificationCodeActivity";
    

    private TextView titleText;
    private TextView enterCodeText;
    private TextView phoneNumberText;
    // resend timer
    private TextView countdownText;
    /**
     * Shows the same countdown as countdownText, next to the call-me button; both are driven by
     * resendTimer.
     */
    private TextView callMeTimerText;
    // buttons
    private FloatingActionButton continueButton;
    private Button resendCodeButton;
    private Button callMeButton;
    private Button wrongNumberButton;
    // editing field
    private EditText digit1;
    private EditText digit2;
    private EditText digit3;
    private EditText digit4;
    private EditText digit5;
    private EditText digit6;

    /**
     * At most one dialog is tracked here. showProgress replaces it, and dismissProgress and
     * returnResult close it.
     */
    private ProgressDialog progressDialog;
    /**
     * A new 60-second timer is created on every send; startResendTimer cancels the previous one
     * first.
     */
    private CountDownTimer resendTimer;
    /**
     * Created only after a successful call request; it limits the wait for the call to 20 seconds.
     */
    private CountDownTimer missedCallTimer;

    private String phoneCode;
    private String phoneNumber;
    // Verification method controllers
    private final VerificationController smsVerifier = new VerificationController();
    private final FirebasePhoneVerifier missedCallVerifier = new FirebasePhoneVerifier();

    private final ActivityLifecycleHelper analyticsTracker = new ActivityLifecycleHelper();
    // State check
    private int attemptCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analyticsTracker.onActivityCreated(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        // initViews reads the extras, so getFullPhoneNumber and usesSmsVerification only give
        // usable values after it has run.
        initViews();
        initCheckMobiSdk();

        // Both verifiers are started whatever the flow, but only one of them gets the send in
        // postVerificationStart.
        missedCallVerifier.startVerification(this, this);
        smsVerifier.start(this, this);
        postVerificationStart();
    }

    @Override
    protected void onDestroy() {
        // The timers are cancelled because a CountDownTimer keeps calling onTick and onFinish
        // after the activity is gone, and those callbacks touch its views and dialogs.
        missedCallVerifier.reset();
        smsVerifier.reset();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        if (missedCallTimer != null) {
            missedCallTimer.cancel();
        }
        super.onDestroy();
    }

    private void postVerificationStart() {
        // The Handler is bound to the main thread's looper, so the send and the timer start run on
        // the UI thread 500 ms after both verifiers were started.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (usesSmsVerification()) {
                    smsVerifier.sendCode(VerificationCodeActivity.this, getFullPhoneNumber());
                } else {
                    missedCallVerifier.resendCode(VerificationCodeActivity.this, getFullPhoneNumber());
                }
                // The buttons were disabled in initViews; they are only enabled again when this
                // timer finishes.
                startResendTimer();
            }
        }, 500L);
    }

    @Override
    protected void applyCode(String digits) {
        // applyCode goes through fillDigits, so in the four-digit flow a delivered code is also
        // submitted automatically.
        fillDigits(digits);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.onActivityResumed(this);
    }


    @Override
    protected void onVerificationComplete() {
        returnResult(getFullPhoneNumber());
    }

    @Override
    protected void onVerificationTimeout() {
        // no-op
    }


    @Override
    public void onSuccess() {
        // Success from either callback interface returns the same "+code+number" string to the
        // caller.
        returnResult(getFullPhoneNumber());
    }

    @Override
    public void onError(String message) {
        // TextUtils.isEmpty is true for both null and "", so a missing message falls back to the
        // generic failure text.
        if (android.text.TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.VerificationCodeActivity_verification_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void initCheckMobiSdk() {
        // The SDK key comes from EmojiConfig decrypting a stored string at runtime. It is set once
        // here, before any call request this screen can make.
        CheckMobiSdk.getInstance().setApiKey(EmojiConfig.getInstance().decrypt("YeHouvdZmaZiiNx18OTikx+6LBstFogN8tcD7rPA6LJ8B1oDNhFdUNg/Y2RsEhoF"));
    }

    private void initViews() {

        enterCodeText = (TextView) findViewById(R.id.textViewEnterCode);
        phoneNumberText = (TextView) findViewById(R.id.textViewPhoneNumber);
        titleText = (TextView) findViewById(R.id.textViewTitle);

        callMeTimerText = (TextView) findViewById(R.id.tvCountDownTimerCallMe);
        countdownText = (TextView) findViewById(R.id.tvCountDownTimer);
        continueButton = (FloatingActionButton) findViewById(R.id.btnContinue);
        resendCodeButton = (Button) findViewById(R.id.btnResendCode);
        callMeButton = (Button) findViewById(R.id.btnCallMe);
        wrongNumberButton = (Button) findViewById(R.id.buttonWrongNumber);

        digit1 = (EditText) findViewById(R.id.etDigit1);
        digit2 = (EditText) findViewById(R.id.etDigit2);
        digit3 = (EditText) findViewById(R.id.etDigit3);
        digit4 = (EditText) findViewById(R.id.etDigit4);
        digit5 = (EditText) findViewById(R.id.etDigit5);
        digit6 = (EditText) findViewById(R.id.etDigit6);

        // One listener serves all buttons and digit fields. onClick picks the action by view id,
        // and the digit ids match no case, so tapping a digit does nothing extra.
        continueButton.setOnClickListener(this);
        resendCodeButton.setOnClickListener(this);
        callMeButton.setOnClickListener(this);
        wrongNumberButton.setOnClickListener(this);

        digit1.setOnClickListener(this);
        digit2.setOnClickListener(this);
        digit3.setOnClickListener(this);
        digit4.setOnClickListener(this);
        digit5.setOnClickListener(this);
        digit6.setOnClickListener(this);

        // The key listener moves focus on key presses, including delete on an already empty field.
        // The text watcher added below moves focus when the content changes.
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

        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("PhoneCode")) {
                String phoneCode = getIntent().getStringExtra("PhoneCode");
                this.phoneCode = phoneCode;
            }
            if (getIntent().hasExtra("PhoneNumber")) {
                String phoneNumber = getIntent().getStringExtra("PhoneNumber");
                this.phoneNumber = phoneNumber;
            }
        }
        // Both buttons start disabled and stay that way until the resend timer started in
        // postVerificationStart finishes.
        resendCodeButton.setEnabled(false);
        callMeButton.setEnabled(false);
        // All digit fields are empty here, so this greys out the continue button and makes it
        // unclickable.
        updateContinueButton();
        updateResendButtons();
        // At this point attemptCount still has its default 0, so only the dialing code decides
        // between four and six fields.
        if (usesSmsVerification()) {
            showFourDigitFields();
        } else {
            showSixDigitFields();
        }
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // The full number starts with "+", so libphonenumber takes the country from it and
            // "US" is only a default region. For example, "+12015550123" formats as "+1
            // 201-555-0123".
            Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(getFullPhoneNumber(), "US");
            String internationalFormat = phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            titleText.setText(getString(R.string.VerificationCodeActivity_verify_title, internationalFormat));
            phoneNumberText.setText(String.format("%s.", internationalFormat));
        } catch (NumberParseException e) {
            e.printStackTrace();
            // Fallback to the raw number
            titleText.setText(getString(R.string.VerificationCodeActivity_verify_title, getFullPhoneNumber()));
            phoneNumberText.setText(String.format("%s.", getFullPhoneNumber()));
        }
        // Restarts the resend count, so the six-digit switch needs two more resend clicks after
        // this point.
        attemptCount = 0;
    }

    /**
     * Builds the full phone number from the stored country code and number.
     */
    private String getFullPhoneNumber() {
        // The parts are joined with no separator, so phoneNumber must hold only the national
        // digits. For example, "92" and "3001234567" give "+923001234567".
        return "+" + phoneCode + phoneNumber;
    }

    private void showFourDigitFields() {
        digit1.setVisibility(View.VISIBLE);
        digit2.setVisibility(View.VISIBLE);
        digit3.setVisibility(View.VISIBLE);
        digit4.setVisibility(View.VISIBLE);
        digit5.setVisibility(View.GONE);
        digit6.setVisibility(View.GONE);
        // The code length is passed into the formatted prompt, so the prompt always matches the
        // number of visible fields.
        enterCodeText.setText(getString(R.string.VerificationCodeActivity_verify_enter_code, 4));
    }

    private void showSixDigitFields() {
        digit1.setVisibility(View.VISIBLE);
        digit2.setVisibility(View.VISIBLE);
        digit3.setVisibility(View.VISIBLE);
        digit4.setVisibility(View.VISIBLE);
        digit5.setVisibility(View.VISIBLE);
        digit6.setVisibility(View.VISIBLE);
        // This also runs from onResendClicked once the attempt cap is reached, so the prompt
        // changes from 4 to 6 on the same screen.
        enterCodeText.setText(getString(R.string.VerificationCodeActivity_verify_enter_code, 6));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue: {
                submitCode();
                break;
            }
            case R.id.btnResendCode: {
                onResendClicked();
                break;
            }
            case R.id.btnCallMe: {
                onCallMeClicked();
                break;
            }
            case R.id.buttonWrongNumber: {
                onWrongNumber();
            }
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (view.getId()) {
            case R.id.etDigit1: {
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    if (digit1.getText().toString().trim().length() == 1) {
                        digit2.requestFocus();
                    }
                }
                break;
            }
            case R.id.etDigit2: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit2.getText().toString().trim().length() == 0) {
                        digit1.requestFocus();
                    }
                } else {
                    if (digit2.getText().toString().trim().length() == 1) {
                        digit3.requestFocus();
                    }
                }
                break;
            }
            case R.id.etDigit3: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit3.getText().toString().trim().length() == 0) {
                        digit2.requestFocus();
                    }
                } else {
                    if (digit3.getText().toString().trim().length() == 1) {
                        digit4.requestFocus();
                    }
                }
                break;
            }
            case R.id.etDigit4: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit4.getText().toString().trim().length() == 0) {
                        digit3.requestFocus();
                    }
                } else {
                    if (digit4.getText().toString().trim().length() == 1) {
                        digit5.requestFocus();
                    }
                }
                break;
            }
            case R.id.etDigit5: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit5.getText().toString().trim().length() == 0) {
                        digit4.requestFocus();
                    }
                } else {
                    if (digit5.getText().toString().trim().length() == 1) {
                        digit6.requestFocus();
                    }
                }
                break;
            }
            case R.id.etDigit6: {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (digit6.getText().toString().trim().length() == 0) {
                        digit5.requestFocus();
                    }
                }
                break;
            }
        }
        // Returning false lets the EditText still handle the key, so typed characters and deletes
        // are applied as usual.
        return false;

    }

    /**
     * Determines whether the four-digit code flow is used for the current phone code.
     */
    private boolean usesSmsVerification() {
        // The cap is checked before the dialing code, so after two resends even a matching code
        // uses the six-digit flow.
        if (isTooManyAttempts()) {
            return false;
        }
        // Only "+" followed by the dialing code is checked, never the national number.
        return PakistanNumberChecker.isPakistanNumber("+" + phoneCode);
    }

    private void submitCode() {
        // The keyboard is hidden even when the code is incomplete, and in that case nothing else
        // happens and no message is shown.
        hideKeyboard(this);
        if (isCodeComplete()) {
            String first = digit1.getText().toString().trim();
            String second = digit2.getText().toString().trim();
            String third = digit3.getText().toString().trim();
            String fourth = digit4.getText().toString().trim();
            // The first four digits are shared by both flows. The six-digit code adds digit5 and
            // digit6, for example "1234" + "5" + "6" gives "123456".
            String partialCode = first + second + third + fourth;
            if (usesSmsVerification()) {
                smsVerifier.verifyCode(this, partialCode);
            } else {
                String fifth = digit5.getText().toString().trim();
                String sixth = digit6.getText().toString().trim();
                String fullCode = partialCode + fifth + sixth;
                missedCallVerifier.verifyCode(this, fullCode);
            }
        }
    }

    /**
     * Indicates whether the user has requested codes too many times already.
     */
    private boolean isTooManyAttempts() {
        // For example, the first resend click makes attemptCount 1 (false) and the second makes it
        // 2 (true).
        return attemptCount >= 2;
    }

    private void onWrongNumber() {
        // Starts a fresh PhoneNumberActivity without the number extra and forwards the pending
        // result, so the original caller still gets the final outcome.
        returnToPhoneNumber();
    }

    private void onCallMeClicked() {
        showCallMeDialog();
    }

    private void showCallMeDialog() {
        // The alert style follows the current theme, dark or light.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);
        builder.setIcon(R.drawable.ic_warning_black_24dp);
        builder.setTitle(getResources().getString(R.string.NumberInputActivity_missed_call_tutorial_title));
        builder.setMessage(getResources().getString(R.string.NumberInputActivity_missed_call_tutorial));
        builder.setPositiveButton(getResources().getString(R.string.NumberInputActivity_button_continue), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Permissions are requested only when the user taps continue; closing the dialog
                // any other way does nothing.
                requestCallPermissions();
            }
        });
        builder.show();
    }

    private void requestCallPermissions() {
        final VerificationCodeActivity activity = this;
        // All three permissions go through PermissionHelper, which shows the rationale and denied
        // messages. requestMissedCall runs only from the granted callback.
        PermissionHelper.with(this)
                .permissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG",
                        "android.permission.CALL_PHONE"})
                .build()
                .rationale(getString(R.string.NumberInputActivity_call_log_permissions_message), new int[]{R.drawable.ic_phone_black_24dp})
                .deniedMessage(getString(R.string.NumberInputActivity_call_log_permissions_but_it_has_been_permanently_denied))
                .onGranted(() -> activity.requestMissedCall())
                .request();
    }

    private void showProgress(String message) {
        // Any earlier dialog is closed first, so replacing the field never leaves an untracked
        // dialog on screen.
        dismissProgress();

        this.progressDialog = DialogUtils.createProgressDialog(message, true, this);
        this.progressDialog.show();
    }

    private void dismissProgress() {
        DialogUtils.dismissProgressDialog(this.progressDialog);
    }
    /**
     * Requests a missed-call verification and shows a progress dialog while
     * waiting for the call.
     */
    private void requestMissedCall() {
        showProgress(getString(R.string.please_wait));
        // The phone-state receiver is registered before the request is sent, and both failure
        // paths below unregister it again.
        registerPhoneStateReceiver();
        startResendTimer();
        // Both buttons are locked again for the new 60-second countdown that startResendTimer just
        // began.
        resendCodeButton.setEnabled(false);
        callMeButton.setEnabled(false);
        updateResendButtons();
        // Retrofit delivers onResponse for any HTTP reply, including error status codes, and
        // onFailure only when no reply arrives, so both branches have to clean up.
        CallVerificationApi.requestCall(this, "reverse_cli", getFullPhoneNumber(), new Callback<CallVerificationResponse>() {

            @Override
            public void onResponse(Call<CallVerificationResponse> call, Response<CallVerificationResponse> response) {
                if (!response.isSuccessful()) {
                    dismissProgress();
                    Toast.makeText(VerificationCodeActivity.this, R.string.NumberInputActivity_server_error, Toast.LENGTH_SHORT).show();
                    unregisterPhoneStateReceiver();
                } else {
                    // On success the progress dialog stays open; either a result finishes the
                    // screen or the 20-second timer reports failure.
                    startMissedCallTimer();
                }
            }

            @Override
            public void onFailure(Call<CallVerificationResponse> call, Throwable t) {
                dismissProgress();
                Toast.makeText(VerificationCodeActivity.this, R.string.NumberInputActivity_server_error, Toast.LENGTH_SHORT).show();
                unregisterPhoneStateReceiver();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results are passed to PermissionHelper, which runs the onGranted callback set in
        // requestCallPermissions.
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Starts a timer to detect missed-call verification failure if no code arrives.
     */
    private void startMissedCallTimer() {
        // A 20000 ms limit with 1000 ms ticks that do nothing. If the screen finishes first,
        // returnResult finishes it and onDestroy cancels this timer, so the failure message never
        // appears.
        missedCallTimer = new CountDownTimer(20000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideProgress();
                dismissProgress();
                VerificationCodeActivity.this.onError(getString(R.string.VerificationCodeActivity_missed_call_verification_failed));
            }
        };
        missedCallTimer.start();
    }

    private void onResendClicked() {
        // The count goes up before the check, so the second click switches to six fields before
        // resendCode picks a verifier.
        attemptCount++;
        if (isTooManyAttempts()) {
            showSixDigitFields();
        }
        hideKeyboard(this);
        // resendCode calls usesSmsVerification again after the increment, so the send goes to the
        // flow that matches the fields now shown.
        resendCode(getFullPhoneNumber());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (digit1.hasFocus()) {
            if (editable.toString().length() == 1) {
                digit2.requestFocus();
            }
        } else if (digit2.hasFocus()) {
            if (editable.toString().length() == 1) {
                digit3.requestFocus();
            } else {
                digit1.requestFocus();
            }
        } else if (digit3.hasFocus()) {
            if (editable.toString().length() == 1) {
                digit4.requestFocus();
            } else {
                digit2.requestFocus();
            }
        } else if (digit4.hasFocus()) {
            if (editable.toString().length() == 1) {
                digit5.requestFocus();
            } else {
                digit3.requestFocus();
            }
        } else if (digit5.hasFocus()) {
            if (editable.toString().length() == 1) {
                digit6.requestFocus();
            } else {
                digit4.requestFocus();
            }
        } else if (digit6.hasFocus()) {
            if (editable.toString().length() == 1) {
            } else {
                digit5.requestFocus();
            }
        }
        // Running this after every edit keeps the continue button in step with isCodeComplete for
        // the current flow.
        updateContinueButton();
    }

    /**
     * Fills the visible fields from the code, for example "1234" in the four-digit flow or
     * "123456" in the six-digit flow. A code shorter than the visible fields throws on the missing
     * index, and the catch then skips the rest, including submit and hiding the keyboard.
     */
    private void fillDigits(String code) {

        try {
            char[] codeChars = code.toCharArray();
            digit1.setText(String.valueOf(codeChars[0]));
            digit2.setText(String.valueOf(codeChars[1]));
            digit3.setText(String.valueOf(codeChars[2]));
            if (usesSmsVerification()) {
                // In the four-digit flow the fourth digit completes the code, so submitCode runs
                // at once with no tap on continue.
                digit4.requestFocus();
                digit4.setText(String.valueOf(codeChars[3]));
                submitCode();
            } else {
                digit4.setText(String.valueOf(codeChars[3]));
                digit5.setText(String.valueOf(codeChars[4]));
                digit6.setText(String.valueOf(codeChars[5]));
                // The six-digit branch does not submit here; onCodeReceived verifies through
                // missedCallVerifier itself after filling.
                digit6.requestFocus();
            }
            hideKeyboard(this);
        } catch (Exception e) {
        }
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Finalizes verification and returns the resulting phone number to the caller.
     */
    private void returnResult(String number) {
        // The progress dialog is closed before finishing. RESULT_OK with EXTRA_PHONE_NUMBER
        // reaches the original caller because each earlier screen forwarded its result.
        dismissProgress();
        Intent result = new Intent();
        result.putExtra(MTSNumberVerification.EXTRA_PHONE_NUMBER, number);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Checks whether the displayed code fields are fully populated.
     */
    private boolean isCodeComplete() {
        // The required fields follow the current flow: four for the four-digit flow, six
        // otherwise. Because of the trim, a field holding only whitespace counts as empty.
        if (usesSmsVerification()) {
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
            return true;
        } else {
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
    }

    private void updateContinueButton() {
        // The button is greyed and made unclickable instead of disabled, so an incomplete code
        // never reaches submitCode from this button.
        if (!isCodeComplete()) {
            continueButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.core_grey_60)));
            continueButton.setClickable(false);
        } else {
            continueButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            continueButton.setClickable(true);
        }
    }

    /**
     * Navigates back to phone number entry form.
     */
    public void returnToPhoneNumber() {
        // FLAG_ACTIVITY_FORWARD_RESULT hands the pending result to the new PhoneNumberActivity,
        // which forwards it again in its own startVerification.
        startActivity(new Intent(this, PhoneNumberActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        finish();
    }

    private void startResendTimer() {
        // The old timer is cancelled so two countdowns never both update the labels or re-enable
        // the buttons early.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(60000L, 1000L) {

            @Override
            public void onTick(long milliSeconds) {
                // This skips a tick that reports the full 60000 ms, so the labels start below 60.
                if (milliSeconds < 60000L) {
                    // Whole seconds are shown, for example 45300 ms displays "45".
                    countdownText.setText(String.valueOf(milliSeconds / 1000L));
                    callMeTimerText.setText(String.valueOf(milliSeconds / 1000L));
                }
            }

            @Override
            public void onFinish() {
                countdownText.setText("");
                callMeTimerText.setText("");
                // Both buttons are always enabled and disabled together; updateResendButtons then
                // restyles them from resendCodeButton's state.
                resendCodeButton.setEnabled(true);
                callMeButton.setEnabled(true);
                updateResendButtons();
            }
        };
        resendTimer.start();
    }

    /**
     * Dispatches the code resend request based on the active verification method.
     */
    private void resendCode(String phoneNumber) {
        // By this point onResendClicked has already raised attemptCount, so the second resend goes
        // to missedCallVerifier with the full number. smsVerifier.resendCode takes no number.
        if (usesSmsVerification()) {
            smsVerifier.resendCode(this);
        } else {
            missedCallVerifier.sendCode(this, phoneNumber);
        }
        startResendTimer();
        resendCodeButton.setEnabled(false);
        callMeButton.setEnabled(false);
        updateResendButtons();
    }

    private void updateResendButtons() {
        // Only resendCodeButton is checked because every place in this class that toggles it
        // toggles callMeButton the same way. When enabled, the countdowns are hidden and the theme
        // colour is used; when disabled, the countdowns show and the text is grey.
        int color = DialogUtils.getThemeColor(this, R.attr.settings_title_text_color);
        if (resendCodeButton.isEnabled()) {
            countdownText.setVisibility(View.GONE);
            callMeTimerText.setVisibility(View.GONE);
            resendCodeButton.setTextColor(color);
            callMeButton.setTextColor(color);
        } else {
            countdownText.setVisibility(View.VISIBLE);
            callMeTimerText.setVisibility(View.VISIBLE);
            resendCodeButton.setTextColor(getResources().getColor(R.color.core_grey_60));
            callMeButton.setTextColor(getResources().getColor(R.color.core_grey_60));
        }
    }

    @Override
    public void onCodeReceived(String code) {
        // The digits are filled before verifying; in the four-digit flow fillDigits also submits
        // the first four digits through smsVerifier.
        fillDigits(code);
        missedCallVerifier.verifyCode(this, code);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void onVerified() {
        // Like onSuccess and onVerificationComplete, this finishes with the full joined number.
        returnResult(getFullPhoneNumber());
    }

    @Override
    public void onError() {
        // This overload has no message, so it always shows the generic failure text.
        Toast.makeText(this, R.string.VerificationCodeActivity_verification_failed, Toast.LENGTH_SHORT).show();
    }

}
