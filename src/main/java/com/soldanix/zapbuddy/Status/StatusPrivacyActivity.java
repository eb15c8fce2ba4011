package com.soldanix.zapbuddy.Status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.sync.AppSettings;

/**
 * Who sees my status: all my contacts, or my contacts except those picked in
 * HideStatusFromActivity. The choice is the privacy option that new stories read.
 */
public class StatusPrivacyActivity extends AppCompatActivity {

    private static final int REQUEST_EXCEPT_LIST = 1;

    private RadioButton contactsOption;
    private RadioButton contactsExceptOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_privacy);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.StatusPrivacyActivity_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        contactsOption = findViewById(R.id.radioButtonContacts);
        contactsExceptOption = findViewById(R.id.radioButtonContactsExcept);
        showSavedOption();

        contactsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setPrivacyOptions(ChatSettings.AudienceType.MTSContacts);
                showSavedOption();
            }
        });
        // The option is saved once the except list has been saved.
        contactsExceptOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(StatusPrivacyActivity.this, HideStatusFromActivity.class), REQUEST_EXCEPT_LIST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXCEPT_LIST && resultCode == Activity.RESULT_OK) {
            AppSettings.getInstance().setPrivacyOptions(ChatSettings.AudienceType.MTSContactsExcept);
        }
        showSavedOption();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showSavedOption() {
        boolean except = AppSettings.getInstance().getPrivacyOptions() == ChatSettings.AudienceType.MTSContactsExcept;
        contactsExceptOption.setChecked(except);
        contactsOption.setChecked(!except);
    }
}
