/*
 * Plain holder, set by setSecret or cancel, that PairingClient reads after awaitSecret returns.
 */
package polo.transport;

/** The code step of a pairing: the secret bytes of the typed code, or a cancel. */
public final class Connection {
    public byte[] secret;
    public boolean cancelled;

    public void setSecret(byte[] secret) {
        this.secret = secret;
    }

    public void cancel() {
        this.cancelled = true;
    }
}
