package com.peltafen.base.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the connectivity broadcasts and keeps whether the device is online.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public enum NetworkType {
        UNKNOW, GSM, WIFI
    }

    private boolean online;

    @Override
    public void onReceive(Context context, Intent intent) {
        online = getNetworkType(context) != NetworkType.UNKNOW;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * UNKNOW when no network is connected.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.UNKNOW;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.GSM;
    }
}
