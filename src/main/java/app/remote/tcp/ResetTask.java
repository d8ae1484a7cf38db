/*
 * Posts a RemoteTask carrying selector to the session responder's device, with code 1 after a
 * reset or code 7 otherwise.
 */
package app.remote.tcp;

import config.ConfigHolder;

public final class ResetTask implements Runnable
{
    public final int index;
    public final ConfigHolder runnable;
    public final int selector;

    public ResetTask(ConfigHolder runnable, int selector, int type) {
        this.index = type;
        this.runnable = runnable;
        this.selector = selector;
    }

    @Override
    public void run() {
        switch(index) {
            case 0:
                RemoteResponder resetResponder = ((SessionHolder) this.runnable.session).responder;
                Device device = resetResponder.device;
                // Index 0 first clears the device's configuration state (configured flag, protocol
                // version, model) before queuing code 1.
                device.configured = false;
                device.protocolVersion = 0;
                device.deviceModel = null;
                RemoteTask resetTask = new RemoteTask(resetResponder, this.selector, 1);
                resetResponder.device.post(resetTask);
                break;
            default:
                RemoteResponder responder = ((SessionHolder) this.runnable.session).responder;
                RemoteTask task = new RemoteTask(responder, this.selector, 7);
                responder.device.post(task);
                break;
        }
    }
}
