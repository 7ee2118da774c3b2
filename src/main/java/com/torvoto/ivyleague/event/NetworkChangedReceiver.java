package com.torvoto.ivyleague.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION and tells the screen the current network type:
 * 0 no network, 1 mobile or another connected network, 2 WIFI.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
    private PlayerNetEvent mPlayerNetEvent;

    public void setPlayerNetEvent(PlayerNetEvent playerNetEvent) {
        mPlayerNetEvent = playerNetEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is set right after registration, so an early broadcast may find none.
        if (mPlayerNetEvent == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        int netType = 0;
        if (info != null && info.isConnected()) {
            netType = info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        }
        mPlayerNetEvent.onNetChange(netType);
    }

    public interface PlayerNetEvent {
        void onNetChange(int netType);
    }
}
