/*
 * Runs phone-number verification. On creation it opens PhoneNumberActivity for a result, and a
 * non-empty number returned with RESULT_OK is posted as JSON through RequestManager while a
 * progress dialog is shown. The reply arrives in onSuccess or onError, with this activity as the
 * listener. The "response" field is decrypted with EmojiConfig and parsed as a JSON array, which
 * decides the payload handed to AccountVerificationActivity. phoneNumber is kept in a field so a
 * retry from the dialog resends the same number, and a cancel from the number screen finishes this
 * activity.
 */
package com.soldanix.zapbuddy.Verification;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.MainActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestManager;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>MTS Number Verification</h1>
 * <p>This Activity asks for the phone number and starts its verification</p>
 */

public class MTSNumberVerification extends AppCompatActivity implements HttpRequest.ResponseListener {

    /**
     * The same key prefills the number screen and reads the chosen number back from its result.
     */
    public static String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String RESULT_KEY = "RESULT_KEY";
    private static final String TAG = "MTSNumberVerification";
    private final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();
    /**
     * A new dialog is created on each verifyPhoneNumber call, retries included, and is dismissed
     * through DialogUtils on success, before the retry dialog, and in dismissAndFinish.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until the number screen returns, so the first launch passes a null extra.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleHelper.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_varification);
        startPhoneNumberInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onActivityResume(this);
    }

    public void startPhoneNumberInput() {
        Intent intent = new Intent(MTSNumberVerification.this, PhoneNumberActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        // Request code 99 must match the check in onActivityResult.
        startActivityForResult(intent, 99);
    }

    private void handlePhoneNumberResult(int resultCode, Intent data) {
        // Result codes other than RESULT_OK, or an empty number, leave this activity open and send
        // no request.
        if (resultCode == RESULT_OK) {
            phoneNumber = data.getStringExtra(EXTRA_PHONE_NUMBER);

            if (!TextUtils.isEmpty(phoneNumber)) {
                verifyPhoneNumber(phoneNumber);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancel check runs before the request code check, so a cancel from any activity
        // launched for a result closes this one.
        if (resultCode == RESULT_CANCELED) {
            dismissAndFinish();
        } else {
            if (requestCode == 99) {
                handlePhoneNumberResult(resultCode, data);
            }
        }
    }

    private void openMainActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task, so MainActivity starts as
        // the root and back does not return here.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);
    }

    public void dismissAndFinish() {
        DialogUtils.dismissDialog(progressDialog);
        finish();
    }

    public void verifyPhoneNumber(String number) {
        // The dialog is not cancelable, so it stays up until a reply or an error dismisses it.
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), false, this);
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userNumber", number);
            RequestManager requestManager = new RequestManager(this);
            // The endpoint is decrypted at call time. Passing this to RequestManager routes the
            // reply to onSuccess or onError.
            requestManager.postMessage(jsonObject.toString(), EmojiConfig.getInstance().decrypt("qj1lM0pzOe++9b/sWQt3ZBgnQ+8FSJ4Ft9iECGIQINI="));
        } catch (JSONException jEx) {
            Log.w(TAG, "invalid JSON");
            // If building the JSON fails, no request is sent and the user goes straight to
            // MainActivity.
            Toast.makeText(MTSNumberVerification.this, R.string.MTSNumberVerification_verification_failed, Toast.LENGTH_SHORT).show();
            openMainActivity();
        }
    }

    private void showRetryDialog() {
        DialogUtils.dismissDialog(progressDialog);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface materialDialog, int value) {
                if (value == DialogInterface.BUTTON_POSITIVE) {
                    // Only the positive button triggers a retry, and the dialog cannot be
                    // cancelled. The resend uses the stored phoneNumber field.
                    verifyPhoneNumber(phoneNumber);
                }
            }
        };
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MTSNumberVerification.this, ThemeUtils.isDarkTheme() ?
                R.style.DarkThemeAlert : R.style.LightThemeAlert);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.something_went_wrong_try_again)
                .setPositiveButton(R.string.retry, onClickListener)
                .show();
    }

    @Override
    public void onSuccess(JSONObject responseObject, int requestId) {
        DialogUtils.dismissDialog(progressDialog);
        if (responseObject != null) {
            try {
                // String.valueOf accepts any type the field holds. A missing field throws
                // JSONException, which the catch turns into a retry.
                String response = String.valueOf(responseObject.get("response"));

                String decrypted = EmojiConfig.getInstance().decrypt(response);
                JSONArray responseArray = new JSONArray(decrypted);
                JSONObject jsonObject;
                boolean newSignup = false;
                // An empty array means a new signup, so the payload carries only the number.
                // Otherwise the first entry is passed on. This activity finishes once parsing
                // succeeded; a failure offers a retry.
                if (responseArray.length() == 0) {
                    newSignup = true;
                    jsonObject = new JSONObject();
                    jsonObject.put("userNumber", phoneNumber);
                } else {
                    // Only the first element is used. For a two-element array, the second is
                    // ignored.
                    jsonObject = new JSONObject(responseArray.get(0).toString());
                }
                AccountVerificationActivity.start(this, jsonObject.toString(), newSignup);
            } catch (Exception ex) {
                ex.printStackTrace();
                showRetryDialog();
                return;
            }
            dismissAndFinish();
        } else {
            // A null reply is handled the same as a failed one.
            showRetryDialog();
        }
    }

    @Override
    public void onError(Exception exception, int requestId) {
        // Neither the exception nor requestId is inspected, so every failure offers a retry with
        // the same number.
        showRetryDialog();
    }

}
