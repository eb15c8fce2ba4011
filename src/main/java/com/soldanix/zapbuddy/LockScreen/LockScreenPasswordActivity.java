/*
 * Second step of the lock setup. It checks that a password was entered twice identically and
 * starts LockScreenEmailActivity with it in the "password" extra, staying on the back stack
 * beneath it. It listens on the EventBus for the event the email screen posts after saving.
 */
package com.soldanix.zapbuddy.LockScreen;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenPasswordActivity extends AppCompatActivity{

    private Button backButton;
    private Button nextButton;
    private EditText passwordField, confirmPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_password);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Closes this screen and the intro screen once the lock has been set up
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.Event event) {
        if(event == AppEvents.Event.LockScreenPasswordActivity){
            // Posting before finish hands the close signal on to the intro screen, which is still
            // subscribed behind this one.
            EventBus.getDefault().post(AppEvents.Event.LockScreenIntroActivity);
            finish();
        }
    }

    private void initViews(){
        // Registered in onCreate and unregistered in onDestroy, so events reach it while the email
        // screen is on top.
        EventBus.getDefault().register(this);

        passwordField = findViewById(R.id.editTextPassword);
        confirmPasswordField = findViewById(R.id.editTextConfirmPassword);
        backButton = findViewById(R.id.btnBack);
        nextButton = findViewById(R.id.btnNext);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToEmailStep();
            }
        });
    }

    private boolean validateInputs() {
        boolean valid = true;

        String password = passwordField.getText().toString().trim();
        String cPassword = confirmPasswordField.getText().toString().trim();

        // Emptiness is judged on trimmed text, so a field of only spaces counts as empty.
        if (TextUtils.isEmpty(password)
                || TextUtils.isEmpty(cPassword))
            valid = false;

        if(valid == false){
            DialogUtils.showMessage(getString(R.string.LockScreenPasswordActivity_invalid_password),this);
        }else if(!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())){
            DialogUtils.showMessage(getString(R.string.LockScreenPasswordActivity_password_not_matched),this);
            return false;
        }

        return valid;
    }

    private void goToEmailStep(){
        if(validateInputs()){
            Intent emailIntent = new Intent(LockScreenPasswordActivity.this,LockScreenEmailActivity.class);
            // The untrimmed text is passed on, so surrounding spaces become part of the password.
            emailIntent.putExtra("password",passwordField.getText().toString());
            startActivity(emailIntent);
        }
    }
}
