/*
 * Tracks whether Bluetooth SCO audio can be used and drives AudioManager to open or close the SCO
 * link when asked. The constructor requests the headset profile proxy asynchronously and registers
 * two receivers. The connection-state receiver only re-notifies the listener. The SCO receiver
 * moves scoState between DISCONNECTED, IN_PROGRESS and CONNECTED from audio-state broadcasts.
 * setScoOn stores the wish in scoRequested, and if the link cannot start yet, the proxy's
 * onServiceConnected starts it later. close() releases the proxy and both receivers.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class BluetoothScoManager {
    private static final String TAG = "a";
    private final Context context;
    private final BluetoothAdapter adapter;
    private ProfileStateReceiver profileReceiver;
    private ScoAudioStateReceiver scoReceiver;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected or close(); while null,
     * isScoReady() is false, so no SCO start is attempted.
     */
    private BluetoothHeadset headset = null;
    private final Listener listener;
    /**
     * Monitor held while setScoOn, isScoReady, the SCO receiver and onServiceConnected read or
     * change scoState, scoRequested or headset; Java monitors are reentrant, so isScoReady can be
     * called while it is already held.
     */
    private final Object lock = new Object();
    /**
     * IN_PROGRESS lasts from startBluetoothSco until a broadcast reports state 1 for a qualifying
     * device or state 0.
     */
    private BluetoothScoManager.ScoState scoState;
    /**
     * Last value given to setScoOn; kept so a deferred start can run once the proxy connects, and
     * so routing is switched on only while audio is wanted.
     */
    private boolean scoRequested;

    /**
     * The application context is kept so that registration here and unregistration in close() use
     * the same context.
     */
    public BluetoothScoManager(Context context, Listener listener) {
        this.scoState = BluetoothScoManager.ScoState.DISCONNECTED;
        this.scoRequested = false;
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.scoReceiver = new BluetoothScoManager.ScoAudioStateReceiver();
        this.profileReceiver = new BluetoothScoManager.ProfileStateReceiver();
        this.listener = listener;
        // getDefaultAdapter() returns null on devices without Bluetooth; then nothing is
        // registered, the listener is not called from here and close() only clears headset.
        if (this.adapter != null) {
            this.registerProfileProxy();
            this.context.registerReceiver(this.profileReceiver, new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
            // SCO audio-state broadcasts are sticky, so registering returns the last one; passing
            // it to onReceive initialises scoState to the current link state instead of waiting
            // for the next change.
            Intent scoStateIntent = this.context.registerReceiver(this.scoReceiver, new IntentFilter(this.getScoAction()));
            if (scoStateIntent != null) {
                this.scoReceiver.onReceive(context, scoStateIntent);
            }

            // Unless the proxy callback has already run, headset is still null here, so this first
            // report is false.
            this.notifyListener();
        }
    }

    /**
     * Each receiver is nulled after unregistering so a second close() skips it, since
     * unregistering an unregistered receiver throws.
     */
    public void close() {
        if (this.headset != null && this.adapter != null) {
            // Releases the same proxy that registerProfileProxy requested.
            this.adapter.closeProfileProxy(1, this.headset);
        }

        if (this.adapter != null && this.profileReceiver != null) {
            this.context.unregisterReceiver(this.profileReceiver);
            this.profileReceiver = null;
        }

        if (this.adapter != null && this.scoReceiver != null) {
            this.context.unregisterReceiver(this.scoReceiver);
            this.scoReceiver = null;
        }

        this.headset = null;
    }

    /**
     * Applies the request at once where the state allows; setScoOn(true) while IN_PROGRESS or
     * CONNECTED, or setScoOn(false) while DISCONNECTED, only records scoRequested.
     */
    public void setScoOn(boolean scoOn) {
        synchronized (this.lock) {
            AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
            this.scoRequested = scoOn;
            // Example: headset connected, scoState DISCONNECTED: startBluetoothSco is called and
            // the state becomes IN_PROGRESS, and the receiver sets CONNECTED later; if not ready,
            // only the flag is stored.
            if (this.scoRequested && this.isScoReady() && this.scoState == BluetoothScoManager.ScoState.DISCONNECTED) {
                audioManager.startBluetoothSco();
                this.scoState = BluetoothScoManager.ScoState.IN_PROGRESS;
            } else if (!this.scoRequested && this.scoState == BluetoothScoManager.ScoState.CONNECTED) {
                // Once connected, routing was switched on by the receiver, so it is switched off
                // as well as stopped.
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                this.scoState = BluetoothScoManager.ScoState.DISCONNECTED;
            } else if (!this.scoRequested && this.scoState == BluetoothScoManager.ScoState.IN_PROGRESS) {
                // While still connecting, routing was never switched on, so only the link is
                // stopped.
                audioManager.stopBluetoothSco();
                this.scoState = BluetoothScoManager.ScoState.DISCONNECTED;
            }
        }
    }

    private void notifyListener() {
        if (this.listener != null) {
            this.listener.onScoChanged(this.isScoReady());
        }
    }

    /**
     * Ready means an enabled adapter, platform support for SCO off-call, and a proxy with at least
     * one connected device; any exception from these calls is logged and reads as not ready, so
     * callers never see it thrown.
     */
    private boolean isScoReady() {
        try {
            synchronized (this.lock) {
                AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
                return this.adapter != null && this.adapter.isEnabled() && audioManager.isBluetoothScoAvailableOffCall() && this.headset != null && !this.headset.getConnectedDevices().isEmpty();
            }
        } catch (Exception e) {
            Log.w(TAG, e);
            return false;
        }
    }

    /**
     * API 14 and later broadcast ACTION_SCO_AUDIO_STATE_UPDATED and older releases the deprecated
     * SCO_AUDIO_STATE_CHANGED; both carry the state extra read by ScoAudioStateReceiver.
     */
    private String getScoAction() {
        return Build.VERSION.SDK_INT >= 14 ? "android.media.ACTION_SCO_AUDIO_STATE_UPDATED" : "android.media.SCO_AUDIO_STATE_CHANGED";
    }

    // Profile 1 is the headset profile
    private void registerProfileProxy() {
        // Asynchronous: headset stays null until onServiceConnected fires.
        this.adapter.getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == 1) {
                    synchronized (BluetoothScoManager.this.lock) {
                        BluetoothScoManager.this.headset = (BluetoothHeadset) proxy;
                    }

                    // With a null receiver this only fetches the current sticky SCO intent. The
                    // receiver's null check covers the case where there is none. After close() the
                    // receiver is gone and nothing is fetched.
                    if (BluetoothScoManager.this.scoReceiver != null) {
                        Intent scoStateIntent = BluetoothScoManager.this.context.registerReceiver((BroadcastReceiver) null, new IntentFilter(BluetoothScoManager.this.getScoAction()));
                        BluetoothScoManager.this.scoReceiver.onReceive(BluetoothScoManager.this.context, scoStateIntent);
                    }
                    synchronized (BluetoothScoManager.this.lock) {
                        // Runs the start that setScoOn had to defer for lack of a headset, under
                        // the same three conditions.
                        if (BluetoothScoManager.this.scoRequested && BluetoothScoManager.this.isScoReady() && BluetoothScoManager.this.scoState == BluetoothScoManager.ScoState.DISCONNECTED) {
                            ((AudioManager) BluetoothScoManager.this.context.getSystemService("audio")).startBluetoothSco();
                            BluetoothScoManager.this.scoState = BluetoothScoManager.ScoState.IN_PROGRESS;
                        }
                    }

                    BluetoothScoManager.this.notifyListener();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                Log.i(BluetoothScoManager.TAG, "onServiceDisconnected");
                if (profile == 1) {
                    // Losing the proxy makes isScoReady false at once; scoState stays as it was
                    // until a SCO broadcast changes it.
                    BluetoothScoManager.this.headset = null;
                    BluetoothScoManager.this.notifyListener();
                }

            }
        }, 1);
    }

    /**
     * CONNECTED is recorded only if some connected headset device has audio connected and has one
     * of the three accepted classes; otherwise state 1 leaves scoState unchanged, for example
     * still IN_PROGRESS.
     */
    private class ScoAudioStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.i(TAG, "onReceive");
            synchronized (BluetoothScoManager.this.lock) {
                // 1 is AudioManager's connected SCO state and 0 its disconnected one; -1 is the
                // default when the extra is missing. Any other state leaves scoState unchanged.
                if (BluetoothScoManager.this.getScoAction().equals(intent.getAction()) && intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1) == 1 && BluetoothScoManager.this.headset != null) {
                    for (BluetoothDevice device : BluetoothScoManager.this.headset.getConnectedDevices()) {
                        if (BluetoothScoManager.this.headset.isAudioConnected(device)) {
                            int deviceClass = device.getBluetoothClass().getDeviceClass();
                            // Hands-free, car audio and wearable headset device classes
                            if (deviceClass != 1032 && deviceClass != 1056 && deviceClass != 1028) {
                                continue;
                            }
                            BluetoothScoManager.this.scoState = BluetoothScoManager.ScoState.CONNECTED;
                            // If setScoOn(false) ran while connecting, CONNECTED is still recorded
                            // but routing stays off, and the next setScoOn(false) stops the link.
                            if (BluetoothScoManager.this.scoRequested) {
                                ((AudioManager) context.getSystemService("audio")).setBluetoothScoOn(true);
                            }
                        }
                    }
                } else if (BluetoothScoManager.this.getScoAction().equals(intent.getAction()) && intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1) == 0) {
                    // A dropped or failed link can be started again by the next setScoOn(true).
                    BluetoothScoManager.this.scoState = BluetoothScoManager.ScoState.DISCONNECTED;
                }
            }

            // Runs for every non-null intent, including ones that changed nothing.
            BluetoothScoManager.this.notifyListener();
        }
    }

    /**
     * Headset connects and disconnects affect readiness only through getConnectedDevices(), so
     * re-notifying is enough and scoState is left alone.
     */
    private class ProfileStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(BluetoothScoManager.TAG, "onReceive");
            BluetoothScoManager.this.notifyListener();
        }
    }

    /**
     * available is isScoReady() at callback time: whether SCO could be started, not whether the
     * link is up.
     */
    public interface Listener {
        void onScoChanged(boolean available);
    }

    /**
     * IN_PROGRESS keeps setScoOn(true) from calling startBluetoothSco again before a broadcast
     * settles the link.
     */
    private enum ScoState {
        DISCONNECTED,
        IN_PROGRESS,
        CONNECTED
    }
}
