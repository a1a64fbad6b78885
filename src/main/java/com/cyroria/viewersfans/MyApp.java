/*
 * Keeps the running Application in a static field for callers without a Context, such as
 * ConnectivityReceiver, and installs that receiver's shared listener.
 */
package com.cyroria.viewersfans;

import android.app.Application;

public class MyApp extends Application {

    private static MyApp mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApp getInstance() {
        return mInstance;
    }

    public void setConnectivyListner(ConnectivityReceiver.ConnectivyReciverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
