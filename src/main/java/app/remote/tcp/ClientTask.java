/*
 * Runs one of a few fixed actions against the responder of a ConfigHolder's session, chosen by
 * index: 0 signals the connection, 1 closes voice input, 2 queues RemoteTask code 3 on the device,
 * and any other value does nothing.
 */
package app.remote.tcp;

import config.ConfigHolder;

public final class ClientTask implements Runnable
{
    public final int index;
    public final ConfigHolder runnable;

    /**
     * The flag argument is not stored, so both constructors build the same task.
     */
    public ClientTask(ConfigHolder runnable, byte flag, int type) {
        this.index = type;
        this.runnable = runnable;
    }

    public ClientTask(ConfigHolder runnable, int type) {
        this.index = type;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        switch(index) {
            case 0:
                ((SessionHolder) this.runnable.session).responder.onConnected();
                return;
            case 1:
                ((SessionHolder) this.runnable.session).responder.voiceInput.close();
                return;
            case 2: {
                RemoteResponder responder = ((SessionHolder) this.runnable.session).responder;
                RemoteTask task = new RemoteTask(responder, 3);
                responder.device.post(task);
                return;
            }
            case 3:
                return;
            default:
                return;
        }
    }
}
