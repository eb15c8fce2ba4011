/*
 * Opening screen of the lock setup: Back closes it and Next starts LockScreenPasswordActivity on
 * top of it. It stays subscribed to the EventBus from onCreate until onDestroy. That lets it
 * finish from the back stack when the password screen posts the LockScreenIntroActivity event
 * after setup completes.
 */
package com.soldanix.zapbuddy.LockScreen;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenIntroActivity extends AppCompatActivity{

    private Button backButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_intro);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.Event event) {
        // ThreadMode.MAIN delivers the event on the UI thread, where finish is called; other
        // events are ignored.
        if(event == AppEvents.Event.LockScreenIntroActivity){
            finish();
        }
    }

    private void initViews(){
        // Paired with the unregister in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this);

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
                Intent passwordIntent = new Intent(LockScreenIntroActivity.this,LockScreenPasswordActivity.class);
                startActivity(passwordIntent);
            }
        });
    }
}
