// createChannel of MessageHelpers: it builds Polo library wire adapters (ChannelHandler,
// SyncWorker) over a TlsStream. Nothing calls it and those classes are not in the repo, so it is
// moved here, out of the build (excluded in pom.xml).
package app.remote.polo;

import app.sync.SyncWorker;

import app.transport.ChannelHandler;

import app.internal.Assert;

import polo.transport.TlsStream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds only the static createChannel; being abstract, it cannot be instantiated directly.
 */
public abstract class MessageHelpersInternals {
    /**
     * Returns null for any ordinal other than 0 to 2, so callers must check. payload and
     * outputStream must be real streams, or the casts fail.
     */
    public static final PoloMessageHandler createChannel(int channelType, TlsStream tlsStream) {
        // channelType goes through Assert.ordinal first, and the switch picks the handler by that
        // result, not by the raw value.
        switch (Assert.ordinal(channelType)) {
            case 0:
                // Cases 0 and 1 both build a ChannelHandler over the same two streams; case 0 uses
                // the four-argument constructor with 18 and false.
                return new ChannelHandler(
                        18,
                        (InputStream) tlsStream.payload,
                        (OutputStream) tlsStream.outputStream,
                        false
                );
            case 1:
                return new ChannelHandler(
                        (InputStream) tlsStream.payload,
                        (OutputStream) tlsStream.outputStream
                );
            case 2:
                // Case 2 builds a SyncWorker instead, over the same input and output streams.
                return new SyncWorker(
                        (InputStream) tlsStream.payload,
                        (OutputStream) tlsStream.outputStream
                );
            default:
                return null;
        }
    }

}
