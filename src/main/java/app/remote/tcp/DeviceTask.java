/*
 * Runnable queued on a Device's Handler. Kind 0, from the one-argument constructor, takes the
 * RemoteSession behind the device's transport, marks it not started and reports onConnected with
 * ConnectorType.POLO to its listener. Kind 1, from the constructor taking an UnconfiguredException
 * that sendCommand posts, only reads the transport.
 */
package app.remote.tcp;

import atv.remote.AdapterHolder;
import atv.remote.RemoteSession;

import app.remote.connector.Listener;

import app.remote.net.ConnectorType;

import app.remote.tcp.Device$UnconfiguredException;

public final class DeviceTask implements Runnable {

    public final int kind;
    public final Device device;

    public DeviceTask(Device device) {
        this.kind = 0;
        this.device = device;
    }

    public DeviceTask(Device device, Device$UnconfiguredException unused) {
        this.kind = 1;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RemoteSession session = (RemoteSession) device.transport.getTarget();
                // A null target or listener skips the notification without error.
                if (session != null) {
                    session.started = false;
                    Listener listener = session.listener;
                    if (listener != null) {
                        listener.onConnected(ConnectorType.POLO);
                    }
                }
                return;
            default:
                AdapterHolder transport = device.transport;
                transport.getClass();
        }
    }
}
