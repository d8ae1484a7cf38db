/*
 * Runnable that casts holder.value to a RemoteResponder and reads its transport and device; every
 * kind does this same lookup, and a value of another type throws ClassCastException.
 */
package app.remote.tcp;

import atv.remote.AdapterHolder;

import tasks.RemoteHolder;

public final class HolderTask implements Runnable {

    public final int kind;
    public final RemoteHolder holder;

    /**
     * Always builds kind 0; the int argument does not choose the kind, unlike the three-argument
     * constructor.
     */
    public HolderTask(RemoteHolder holder, int unused) {
        this.kind = 0;
        this.holder = holder;
    }

    public HolderTask(RemoteHolder holder, int kind, byte unused) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RemoteResponder thiz = (RemoteResponder) holder.value;
                AdapterHolder adapterHolder = thiz.transport;
                Device owner = thiz.device;
                // getClass throws NullPointerException when the responder has no transport.
                adapterHolder.getClass();
                return;
            case 1:
                RemoteResponder responder = (RemoteResponder) holder.value;
                AdapterHolder adapter = responder.transport;
                Device device = responder.device;
                adapter.getClass();
                return;
            default:
                RemoteResponder fallback = (RemoteResponder) holder.value;
                AdapterHolder transport = fallback.transport;
                Device deviceRef = fallback.device;
                transport.getClass();
        }
    }
}
