/*
 * Tracks whether the device has a usable network and tells its target when that changes. On each
 * broadcast, kind 0 reads the active network from the system ConnectivityManager and notifies a
 * ConnectionHost's listener. Other kinds ask a NetworkChecker and report both gains and losses to
 * it. The connected field carries the last seen state from one broadcast to the next.
 */
package ads.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import v2.NetworkChecker;

public final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Last observed state; starting false means the first broadcast that finds a connection counts
     * as a change.
     */
    public boolean connected;
    public final int kind;
    public final Object target;

    public ConnectivityReceiver(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.connected = false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                boolean wasConnected = this.connected;
                boolean isConnected = false;
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    isConnected = true;
                }
                this.connected = isConnected;
                // Only a false-to-true change notifies the listener, so repeated broadcasts while
                // connected, and any loss of connection, stay silent.
                if (isConnected && !wasConnected) {
                    ((ConnectionHost) this.target).listener.onNetworkConnected();
                    return;
                }
                return;
            default:
                NetworkChecker networkCheckUtils = (NetworkChecker) this.target;
                boolean available = networkCheckUtils.isConnected();
                // Reports only changes: previously false and now true gives
                // onConnectivityChanged(true), previously true and now false gives false, and an
                // unchanged state calls nothing.
                if (!networkCheckUtils.isConnected() || this.connected) {
                    if (!available && this.connected) {
                        networkCheckUtils.onConnectivityChanged(false);
                    }
                } else {
                    networkCheckUtils.onConnectivityChanged(true);
                }
                this.connected = available;
                return;
        }
    }
}
