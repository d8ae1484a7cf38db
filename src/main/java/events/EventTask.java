/*
 * A Runnable that carries an event kind, a target and an argument, and dispatches on kind when
 * run. Only kind 3 does anything; other kinds return with no effect.
 */
package events;

import app.remote.tcp.RemoteResponder;

/**
 * A connection event of a POLO device, posted to its handler. Kind 3: the connection failed with
 * {@code argument}; the device's transport reports it.
 */
public final class EventTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public EventTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // For kind 3, target must be a RemoteResponder and argument an Exception, or the
                // casts throw.
                RemoteResponder responder = (RemoteResponder) target;
                responder.transport.onPairingError(responder.device, (Exception) argument);
                return;
            }
            default:
        }
    }
}
