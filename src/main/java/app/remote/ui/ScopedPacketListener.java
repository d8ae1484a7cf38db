/*
 * Receiver for a RemoteItem with a byte payload, exposing a lifecycle coroutine scope.
 */
package app.remote.ui;

import androidx.lifecycle.LifecycleCoroutineScope;

import app.items.RemoteItem;

public interface ScopedPacketListener {
    LifecycleCoroutineScope getScope();

    void onPacketReceived(RemoteItem remoteItem, byte[] bArr);
}
