/*
 * Runnable for a pairing step, chosen by kind. Only kind 11 does anything: it looks the session up
 * through the holder's pairing thread and its handler's responder.
 */
package tasks;

import app.remote.connector.Listener;
import app.remote.tcp.PairingThread;

import atv.remote.AdapterHolder;
import atv.remote.RemoteSession;

/**
 * A step of a POLO pairing, run on its main-thread handler. Kind 11: the TV shows its code, so
 * the session's listener is asked for it (the pairing dialog).
 */
public final class PairingTask implements Runnable {
    public final AdapterHolder holder;
    public final int kind;

    public PairingTask(AdapterHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other kind returns without effect.
        switch (kind) {
            case 11: {
                // The target must be a PairingThread, or the cast throws.
                PairingThread pairing = (PairingThread) holder.getTarget();
                RemoteHolder handler = pairing.host.handler;
                RemoteSession session = (RemoteSession) handler.responder.transport.getTarget();
                // No session or no listener means the request is dropped silently.
                Listener listener = session != null ? session.listener : null;
                if (listener != null) {
                    listener.onPairingRequested();
                }
                return;
            }
            default:
        }
    }
}
