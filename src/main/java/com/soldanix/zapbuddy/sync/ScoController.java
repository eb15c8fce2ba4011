package com.soldanix.zapbuddy.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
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

import java.util.List;

/**
 * Tracks the Bluetooth headset profile and the SCO audio link, and starts or stops SCO on request
 * once a headset is available. Listeners are told whether SCO is available after each relevant
 * state change.
 */
public class ScoController
{

    private static final String TAG = "a";

    private final Context context;
    private final BluetoothAdapter adapter;

    /**
     * Guards headset, scoState and scoRequested, which are touched from the profile callback, both
     * broadcast receivers and setScoEnabled. Java monitors are reentrant, so isScoAvailable can
     * take it again from inside those blocks.
     */
    private final Object lock = new Object();

    private BluetoothHeadset headset = null;
    private ScoState scoState = ScoState.DISCONNECTED;
    /**
     * Kept even when SCO cannot start yet, so onServiceConnected can start it once the headset
     * proxy arrives.
     */
    private boolean scoRequested = false;

    private ScoStateReceiver scoReceiver;
    private HeadsetStateReceiver headsetReceiver;

    private final ScoListener listener;

    public ScoController(final Context context, final ScoListener listener)
    {
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // Both receivers exist even without an adapter; close() then tries to unregister them and
        // ends in the caught IllegalArgumentException.
        this.scoReceiver = new ScoStateReceiver();
        this.headsetReceiver = new HeadsetStateReceiver();
        this.listener = listener;

        if (this.adapter == null)
            return; // device does not support bluetooth

        requestHeadsetProxy();

        this.context.registerReceiver(this.headsetReceiver,
                new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));

        // The SCO state action is sticky, so registerReceiver returns the last broadcast, and
        // feeding it to the receiver picks up a link that was already up. It is null when no such
        // broadcast has been sent yet.
        final Intent intent = this.context.registerReceiver(this.scoReceiver,
                new IntentFilter(scoStateAction()));
        if (intent != null)
            this.scoReceiver.onReceive(context, intent);

        // The headset proxy arrives asynchronously, so this first report can be false;
        // onServiceConnected reports again.
        notifyListener();
    }

    // Stop listening and release resources

    public void close()
    {
        // Can be called more than once, since each reference is nulled after release. An active
        // SCO link is not stopped here.
        if (this.headset != null && this.adapter != null)
        {
            this.adapter.closeProfileProxy(BluetoothProfile.HEADSET, this.headset);
        }

        if (this.headsetReceiver != null)
        {
            try
            {
                this.context.unregisterReceiver(this.headsetReceiver);
            }
            catch (final IllegalArgumentException e)
            {
                Log.w(TAG, "receiver is not registered");
            }

            this.headsetReceiver = null;
        }

        if (this.scoReceiver != null)
        {
            try
            {
                this.context.unregisterReceiver(this.scoReceiver);
            }

            catch (final IllegalArgumentException e)
            {
                Log.w(TAG, "receiver is not registered");
            }

            this.scoReceiver = null;
        }

        this.headset = null;
    }

    // Enables or disables SCO (synchronous connection-oriented link)

    public void setScoEnabled(final boolean enabled)
    {
        // Only three transitions happen: DISCONNECTED to IN_PROGRESS when enabled and available,
        // and IN_PROGRESS or CONNECTED back to DISCONNECTED when disabled. Enabling while
        // unavailable only records the request; enabling while IN_PROGRESS or CONNECTED does
        // nothing.
        synchronized (this.lock)
        {
            final AudioManager audioManager = (AudioManager) this.context
                    .getSystemService(Context.AUDIO_SERVICE);
            this.scoRequested = enabled;
            if (this.scoRequested && isScoAvailable() && this.scoState == ScoState.DISCONNECTED)
            {
                audioManager.startBluetoothSco();
                // Becomes CONNECTED only when ScoStateReceiver sees the audio link up on a
                // suitable device.
                this.scoState = ScoState.IN_PROGRESS;
            }

            else if (!this.scoRequested && this.scoState == ScoState.CONNECTED)
            {
                audioManager.stopBluetoothSco();
                // Undoes the setBluetoothScoOn(true) the receiver makes on reaching CONNECTED.
                // From IN_PROGRESS routing was never turned on, so only the link is stopped.
                audioManager.setBluetoothScoOn(false);
                this.scoState = ScoState.DISCONNECTED;
            }
            else if (!this.scoRequested && this.scoState == ScoState.IN_PROGRESS)
            {
                audioManager.stopBluetoothSco();
                this.scoState = ScoState.DISCONNECTED;
            }
        }
    }

    private void notifyListener()
    {
        if (this.listener != null)
            this.listener.onScoChanged(isScoAvailable());
    }

    // Check if bluetooth is on, device supports SCO off call and a headset
    // is connected

    private boolean isScoAvailable()
    {
        // Requires an enabled adapter, SCO usable outside calls and at least one connected headset
        // device. Any exception from these calls counts as unavailable.
        try
        {
            synchronized (this.lock)
            {
                final AudioManager audioManager = (AudioManager) this.context
                        .getSystemService(Context.AUDIO_SERVICE);
                if (this.adapter == null || !this.adapter.isEnabled())
                    return false;
                if (!audioManager.isBluetoothScoAvailableOffCall())
                    return false;
                return this.headset != null && !this.headset.getConnectedDevices().isEmpty();
            }
        }
        catch (final Exception e)
        {
            Log.w(TAG, e);
        }
        return false;
    }

    // SCO audio state broadcast action, depending on the API level

    private String scoStateAction()
    {
        // From Ice Cream Sandwich on, the UPDATED action is used instead of CHANGED. The receiver
        // compares against this same value, so registration and filtering must both come from
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED;
        }
        else
        {
            return AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
        }
    }

    // Initiates headset profile proxy

    private void requestHeadsetProxy()
    {
        final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener()
        {

            @Override
            public void onServiceConnected(final int profile, final BluetoothProfile proxy)
            {
                if (profile == BluetoothProfile.HEADSET)
                {
                    synchronized (ScoController.this.lock)
                    {
                        ScoController.this.headset = (BluetoothHeadset) proxy;
                    }

                    // Registering a null receiver only returns the current sticky SCO broadcast,
                    // so a link that came up before the proxy existed is now matched against the
                    // headset's devices. A null result is ignored by onReceive.
                    if (ScoController.this.scoReceiver != null)
                    {
                        final Intent intent = ScoController.this.context.registerReceiver(null,
                                new IntentFilter(scoStateAction()));
                        ScoController.this.scoReceiver.onReceive(ScoController.this.context, intent);
                    }
                    // Starts a request that setScoEnabled recorded while no proxy existed, using
                    // the same transition as there.
                    synchronized (ScoController.this.lock)
                    {
                        // when headset profile comes up start sco if it was
                        // requested before

                        if (ScoController.this.scoRequested && isScoAvailable()
                                && ScoController.this.scoState == ScoState.DISCONNECTED)
                        {
                            final AudioManager audioManager = (AudioManager) ScoController.this.context
                                    .getSystemService(Context.AUDIO_SERVICE);
                            audioManager.startBluetoothSco();
                            ScoController.this.scoState = ScoState.IN_PROGRESS;
                        }
                    }
                    notifyListener();
                }
            }

            @Override
            public void onServiceDisconnected(final int profile)
            {
                Log.i(TAG, "onServiceDisconnected");
                if (profile == BluetoothProfile.HEADSET)
                {
                    // From here on, isScoAvailable reports false until the proxy connects again.
                    ScoController.this.headset = null;
                    notifyListener();
                }
            }
        };

        this.adapter.getProfileProxy(this.context, serviceListener, BluetoothProfile.HEADSET);
    }

    /**
     * DISCONNECTED goes to IN_PROGRESS on a start request; IN_PROGRESS goes to CONNECTED only
     * through ScoStateReceiver; both return to DISCONNECTED only through setScoEnabled(false).
     */
    private enum ScoState
    {
        DISCONNECTED, IN_PROGRESS, CONNECTED
    }

    public interface ScoListener
    {
        /**
         * Receives the result of isScoAvailable(), not whether the SCO link is connected.
         */
        void onScoChanged(final boolean connected);
    }

    private class ScoStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if (intent == null)
                return; // can happen null on startup

            Log.i(TAG, "onReceive");

            synchronized (ScoController.this.lock)
            {
                if (scoStateAction().equals(intent.getAction()))
                {
                    final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    // Only a connected device with audio up whose class is hands-free, car audio
                    // or wearable headset moves the state to CONNECTED, and a dropped or failed
                    // link moves it back to DISCONNECTED. Other classes and other SCO states leave
                    // it unchanged.
                    if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED
                            && ScoController.this.headset != null)
                    {
                        final List<BluetoothDevice> devices = ScoController.this.headset
                                .getConnectedDevices();
                        for (final BluetoothDevice device : devices)
                        {
                            // If any of these devices support audio use it !!!

                            if (ScoController.this.headset.isAudioConnected(device))
                            {
                                final BluetoothClass btClass = device.getBluetoothClass();
                                final int deviceClass = btClass.getDeviceClass();
                                switch (deviceClass)
                                {
                                    case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                                    case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                                    case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:

                                        ScoController.this.scoState = ScoState.CONNECTED;
                                        // Audio is routed over SCO only while the caller still
                                        // wants it; otherwise the link is just recorded as
                                        // connected.
                                        if (ScoController.this.scoRequested)
                                        {
                                            final AudioManager audioManager = (AudioManager) context
                                                    .getSystemService(Context.AUDIO_SERVICE);
                                            audioManager.setBluetoothScoOn(true);
                                        }
                                }
                            }
                        }
                    }
                    else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
                    {
                        ScoController.this.scoState = ScoState.DISCONNECTED;
                    }
                }
            }
            // Sent for every broadcast, whatever its state, outside the lock.
            notifyListener();
        }
    }

    private class HeadsetStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            Log.i(TAG, "onReceive");
            // Headset connections are read from the proxy in isScoAvailable, so this only
            // re-reports availability.
            notifyListener();
        }
    }
}
