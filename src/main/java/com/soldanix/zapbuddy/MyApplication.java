/*
 * Process-wide setup and foreground tracking. onCreate saves the application context for static
 * access, initializes WebRTC audio and the peer connection factory, sets up Realm and the emoji
 * set, and clears the force-update flag when this build meets the required version. It then
 * registers itself as a process lifecycle observer. From then on, onStart and onStop run when the
 * whole app enters or leaves the foreground: each posts an AppVisibilityEvent, updates
 * AppLockManager's visible flag and, for a registered and verified user, reports socket activity
 * through MessageStatusHandler.
 */
package com.soldanix.zapbuddy;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.ContactsSync;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.bluetooth.NotificationHelper;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.database.RealmSetup;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class MyApplication extends com.dopanic.panicarkit.lib.PARApplication implements DefaultLifecycleObserver {

    private static final String TAG = "MyApplication";
    private static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext() returns null until this line has run.
        appContext = getApplicationContext();
        initWebRtc();
        RealmSetup.setupRealm(this);
        // The emoji views (EmojiTextView, EmojiEditText, EmojiPopup) need an installed emoji set.
        com.vanniktech.emoji.EmojiManager.install(new com.vanniktech.emoji.google.GoogleEmojiProvider());
        checkVersionUpdate();

        // ProcessLifecycleOwner reports start and stop for the app as a whole, so moving between
        // activities does not flip visibility.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate runs code from secondary dex files.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        EventBus.getDefault().post(new AppEvents.AppVisibilityEvent(true));

        AppLockManager.getInstance().setAppVisible(true);
        Log.i(TAG, "App is now visible.");

        // Any registered user gets notifications cleared; marking the socket active and the
        // optional disconnect also need a verified user.
        if (AppLockManager.getInstance().isRegistered()) {
            NotificationHelper.cancelAllNotifications();

            if (AppLockManager.getInstance().isUserVerified()) {
                MessageStatusHandler.sendSocketActive();
                disconnectSocketIfNeeded();
            }
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        EventBus.getDefault().post(new AppEvents.AppVisibilityEvent(false));
        AppLockManager.getInstance().setAppVisible(false);
        Log.i(TAG, "App is no longer visible.");

        if (AppLockManager.getInstance().isRegistered() && AppLockManager.getInstance().isUserVerified()) {
            MessageStatusHandler.sendSocketInactive();
        }
    }

    @Override
    public String getApiKey() {
        // Supplies the value the parent application class asks for, produced at call time by
        // EmojiConfig's decrypt from a fixed string.
        return EmojiConfig.getInstance().decrypt("xzmAfWmwzdwPJwH+nxrdQbyhqFbmPDNIg8Gk5KEoJxv6Gm3XMj4UcVaNENDW/bmr");
    }

    public static synchronized Context getContext() {
        // Returns the context saved in onCreate, or null before then.
        return appContext;
    }

    private void disconnectSocketIfNeeded(){
        if (AppLockManager.getInstance().shouldDisconnectSocket()){
            ContactsSync.getInstance().disconnect();
        }
    }

    private void checkVersionUpdate(){
        // With no required version stored, nothing is compared and the flag keeps its value. Both
        // values are parsed as integers: required 42 with current 45 clears the flag, while
        // current 40 leaves it as it was.
        if (TextUtils.isEmpty(AppLockManager.getInstance().getRequiredVersion())) return;

        int serverVersion = Integer.parseInt(AppLockManager.getInstance().getRequiredVersion());
        int currentVersion = Integer.parseInt(DialogUtils.getVersionCode());

        if (currentVersion >= serverVersion){
            AppLockManager.getInstance().setForceUpdate(false);
        }
    }

    private void initWebRtc(){
        // Only UnsatisfiedLinkError is caught, which is thrown when WebRTC's native library cannot
        // load; start-up then goes on with the trace printed and WebRTC not initialized.
        try {
            // Models that use WebRTC's own acoustic echo canceler.
            Set<String> aecModels = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
                add("Moto G5");
                add("Moto G (5S) Plus");
                add("Moto G4");
                add("TA-1053");
                add("Mi A1");
                add("E5823");
            }};
            // Only these models keep OpenSL ES.
            Set<String> openSlesWhitelist = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
            }};
            // Matching is exact against Build.MODEL; a listed model uses WebRTC's software echo
            // canceler.
            if (aecModels.contains(Build.MODEL)) {
                WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
            }

            // Every model outside the two-entry whitelist is flagged so WebRTC does not use OpenSL
            // ES.
            if (!openSlesWhitelist.contains(Build.MODEL)) {
                WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
            }

            PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions
                    .builder(this)
                    .createInitializationOptions();
            PeerConnectionFactory.initialize(options);

        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }
}
