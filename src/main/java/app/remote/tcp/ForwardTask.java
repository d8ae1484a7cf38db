/*
 * Runnable that looks up a RemoteResponder through holder.store and queues a RemoteTask carrying
 * index on the device's Handler. Kind 0 first clears the device's configured flag, protocol
 * version and model, so later sendCommand calls throw until configuration succeeds again, and then
 * queues kind 1. Other kinds queue kind 7.
 */
package app.remote.tcp;

import storage.FileStore;

import holders.KotlinClassHolder;

public final class ForwardTask implements Runnable {

    public final int kind;
    public final KotlinClassHolder holder;
    public final int index;

    public ForwardTask(KotlinClassHolder holder, int index, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RemoteResponder responder = (RemoteResponder) ((FileStore) holder.store).responder;
                Device device = responder.device;
                device.configured = false;
                device.protocolVersion = 0;
                device.deviceModel = null;
                // Because index is an int, the (RemoteResponder, int, int) constructor is chosen
                // and the last argument is the kind; configResult and version keep their values.
                device.post(new RemoteTask(responder, index, 1));
                return;
            default:
                RemoteResponder responder1 = (RemoteResponder) ((FileStore) holder.store).responder;
                responder1.getClass();
                RemoteTask action = new RemoteTask(responder1, index, 7);
                responder1.device.post(action);
        }
    }
}
