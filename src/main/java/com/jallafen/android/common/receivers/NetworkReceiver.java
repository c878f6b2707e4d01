/*
 * Keeps one BroadcastReceiver, registered on the application context, for connectivity changes. It
 * passes each broadcast to its listeners as a single connected flag. The receiver is registered
 * the first time getSharedReceiver runs, so no broadcasts arrive before that call.
 */
package com.jallafen.android.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallafen.android.common.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one receiver of connectivity broadcasts; it tells its listeners whether the internet
 * is connected each time connectivity changes.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static NetworkReceiver sharedReceiver;

    public interface InternetConnectionChangedListener {
        void internetConnectionChanged(boolean isConnected);
    }

    public static synchronized NetworkReceiver getSharedReceiver() {
        if (sharedReceiver == null) {
            sharedReceiver = new NetworkReceiver();
            Application.getInstance().registerReceiver(sharedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return sharedReceiver;
    }

    /**
     * A listener added twice is called twice per broadcast.
     */
    private final List<InternetConnectionChangedListener> listeners = new ArrayList<>();

    public void addInternetConnectionChangedListener(InternetConnectionChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        boolean isConnected = info != null && info.isConnected();
        // Iterating over a copy lets a listener add listeners during the callback without a
        // ConcurrentModificationException; those wait for the next broadcast.
        for (InternetConnectionChangedListener listener : new ArrayList<>(listeners)) {
            listener.internetConnectionChanged(isConnected);
        }
    }
}
