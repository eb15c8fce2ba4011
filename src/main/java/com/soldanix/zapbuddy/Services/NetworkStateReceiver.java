package com.soldanix.zapbuddy.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by MessageService for CONNECTIVITY_CHANGE: posts whether the device is now on line,
 * so the service opens or closes its socket.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = networkInfo != null && networkInfo.isConnected();
        EventBus.getDefault().post(new AppEvents.ConnectivityEvent(connected));
    }
}
