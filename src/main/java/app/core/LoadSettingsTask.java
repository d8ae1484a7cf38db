/*
 * Loads ConnectionSettings on a background thread, then on the main thread either reports the
 * failure to the device's transport or stores the settings on the device and opens its connection.
 * Any exception from loading is kept in error so onPostExecute can pass it on.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.remote.tcp.ConnectionSettings;
import app.remote.tcp.TcpDevice;

/**
 * Loads the phone's identity for a POLO device off the main thread, then connects the device
 * with it. Kind 1 is the connect of RemoteSession.
 */
public final class LoadSettingsTask extends AsyncTask<Context, Void, ConnectionSettings> {
    public final TcpDevice device;
    public final int kind;
    private Exception error;

    public LoadSettingsTask(TcpDevice device, int kind) {
        this.device = device;
        this.kind = kind;
    }

    @Override
    protected ConnectionSettings doInBackground(Context... contexts) {
        try {
            // Only the first Context is read; a call with none throws inside the try, so it is
            // reported as a pairing error.
            return ConnectionSettings.load(contexts[0]);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ConnectionSettings settings) {
        if (isCancelled()) return;
        device.task = null;
        if (settings == null) {
            Log.e("AtvRemote.Device", "No key store", error);
            device.transport.onPairingError(device, error);
            return;
        }
        device.settings = settings;
        TcpDevice.createConnection(device, device.transport, true);
    }
}
