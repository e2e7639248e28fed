/*
 * Turns Android connectivity broadcasts into calls on an optional listener: onConnected when the
 * intent reports connectivity and onDisconnected otherwise. A connect is reported only if none was
 * reported since the last disconnect or at least five seconds have passed. A disconnect clears the
 * timer, so the next connect always goes through.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.server.auditor.ssh.client.callbacks.ConnectivityListener;

import logging.core.AppLogger;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private ConnectivityListener connectivityListener;
    /**
     * Wall-clock millis of the last reported connect; zero means none since start or the last
     * disconnect.
     */
    private long lastEventTime = 0;

    public NetworkBroadcastReceiver() {

    }

    public void setConnectivityListener(ConnectivityListener connectivityListener) {
        this.connectivityListener = connectivityListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // An intent without the extra defaults to false and counts as connected.
        boolean offLineMode = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        AppLogger.debug("---NetworkCallback NetworkBroadcastReceiver onReceive noConnectivity %s", offLineMode);

        if (!offLineMode) {
            long currentTime = System.currentTimeMillis();
            // Connectivity-restored events closer than 5 seconds apart, with no disconnect between them, are ignored
            if (lastEventTime == 0 || Math.abs(currentTime - lastEventTime) >= 5000) {
                this.lastEventTime = currentTime;
                if (connectivityListener != null) {
                    connectivityListener.onConnected();
                }
            }
        } else {
            this.lastEventTime = 0;
            if (connectivityListener != null) {
                connectivityListener.onDisconnected();
            }
        }
    }
}
