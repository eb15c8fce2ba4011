package com.soldanix.zapbuddy.AppUpdate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;

/**
 * Shown instead of the app while the server requires a newer version: the update title, the
 * detail text and a button to the app's page in the store.
 */
public class MTSForceUpdateActivity extends AppCompatActivity implements View.OnClickListener {

    /** The action of the force-update notification's intent. */
    public static final String FORCE_UPDATE_ACTION = MTSForceUpdateActivity.class.getCanonicalName() + ".FORCE_UPDATE_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        findViewById(R.id.force_update_button).setOnClickListener(this);
    }

    /** Opens the store app on this app's page, or the store's web page without a store app. */
    @Override
    public void onClick(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
