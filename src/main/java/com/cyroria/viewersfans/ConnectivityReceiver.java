/*
 * Turns each connectivity broadcast into one call on a static listener, passing whether the
 * ConnectivityManager reports a connected active network. MyApp.setConnectivyListner installs that
 * listener.
 */
package com.cyroria.viewersfans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener that MyApp was handed whether the device is connected, on every connectivity
 * broadcast.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares one listener; while it is null, broadcasts are
     * dropped.
     */
    public static ConnectivyReciverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        // Goes through MyApp's static instance, so MyApp.onCreate must have run first; a null
        // active network counts as disconnected.
        ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivyReciverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
