/*
 * Runs a PairingClient on a named thread and passes itself to the client, which reaches secret and
 * isConnected through it. Other threads set those fields under the thread's lock.
 */
package app.remote.tcp;

import pairing.PairingClient;

/**
 * The thread of one POLO pairing ({@link PairingClient#run}). The typed code arrives in
 * {@link #secret} (TcpDevice.sendText); {@link #isConnected} is set once the pairing is closed.
 * Both are read and written under this object's lock, which is notified on every change.
 */
public final class PairingThread extends Thread {
    public final PairingClient host;
    public String secret;
    public boolean isConnected;

    public PairingThread(PairingClient host) {
        super("AtvRemote.PairingClient");
        this.host = host;
    }

    @Override
    public void run() {
        host.run(this);
    }
}
