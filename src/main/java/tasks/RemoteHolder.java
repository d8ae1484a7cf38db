/*
 * Handler bound to the main looper that carries the responder for a pairing.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import app.remote.tcp.RemoteResponder;

/** The main-thread handler of a POLO pairing, holding the responder of the device being paired. */
public final class RemoteHolder extends Handler {
    public final RemoteResponder responder;

    public RemoteHolder(RemoteResponder responder) {
        // Posted work runs on the main thread whichever thread builds the handler.
        super(Looper.getMainLooper());
        this.responder = responder;
    }
}
