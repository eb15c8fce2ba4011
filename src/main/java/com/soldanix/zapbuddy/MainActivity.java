/*
 * Launch screen that starts a background network-time sync, then uses AppLockManager flags to pick
 * the next screen. A pending forced update comes first, then unfinished account setup, then the
 * main tabs for a registered, verified user. Anyone else stays on this layout, where the links in
 * the details text become clickable and the agree button opens number verification. Every forward
 * route starts the target and finishes this activity, so Back does not return here.
 */
package com.soldanix.zapbuddy;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.instacart.library.truetime.TrueTimeRx;
import com.soldanix.zapbuddy.AppUpdate.MTSForceUpdateActivity;
import com.soldanix.zapbuddy.Verification.ConfigureAccountActivity;
import com.soldanix.zapbuddy.Verification.MTSNumberVerification;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initTrueTime();
        routeToNextScreen();
    }

    /**
     * Builds a TrueTime client that caches in shared preferences and starts its initialization on
     * the IO scheduler. The result reaches only the log, on the main thread, so routing in
     * onCreate runs without waiting for it.
     */
    private void initTrueTime() {
         TrueTimeRx.build()
                .withConnectionTimeout(31428)
                .withRetryCount(100)
                .withSharedPreferences(this)
                .withLoggingEnabled(true)
                .initializeRx("time.google.com")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Date>() {
                    @Override
                    public void onSuccess(final Date date) {
                        Log.d(TAG, "Success initialized TrueTime :" + date.toString());
                    }

                    @Override
                    public void onError(final Throwable e) {
                        Log.e(TAG, "something went wrong when trying to initializeRx TrueTime", e);
                    }
                });
    }


    private void routeToNextScreen(){
        if (AppLockManager.getInstance().isForceUpdate()){
            openActivityAndFinish(MTSForceUpdateActivity.class);
        }
        else if (isSetupRequired()) {
            openActivityAndFinish(ConfigureAccountActivity.class);
        } else {
            // Here a registered user is always verified, because isSetupRequired returns true for
            // a registered, unverified user; in effect this branch tests registration.
            if (AppLockManager.getInstance().isRegistered() && AppLockManager.getInstance().isUserVerified()) {
                openActivityAndFinish(TabsActivity.class);
            } else {
                ((TextView) findViewById(R.id.detailsTextview)).setMovementMethod(LinkMovementMethod.getInstance());
                findViewById(R.id.agreeBtn).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        openActivityAndFinish(MTSNumberVerification.class);
    }

    private void openActivityAndFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }


    //Helpers
    private boolean isSetupRequired() {
        // Setup is required only for a registered user who has granted contacts permission but has
        // not synced contacts, or who is not verified; an unregistered user gets false. Example:
        // registered, permission denied, verified gives false; registered, permission granted, not
        // synced gives true.
        boolean rtn = false;
        if (AppLockManager.getInstance().isRegistered()) {
            boolean permissionGranted = PermissionHelper.hasPermission(this, Manifest.permission.READ_CONTACTS);
            boolean isSynced = AppLockManager.getInstance().isContactsSynced();
            boolean isUserVerified = AppLockManager.getInstance().isUserVerified();

            if (permissionGranted && !isSynced) {
                rtn = true;
            } else if (!isUserVerified) {
                rtn = true;
            }
        }
        return rtn;
    }
}
