/*
 * Unchecked, with a fixed message, so callers need not declare it.
 */
package app.remote.tcp;

/** A command was sent before the TV answered the configure handshake. */
public final class Device$UnconfiguredException extends RuntimeException {
    public Device$UnconfiguredException() {
        super("Device not configured");
    }
}
