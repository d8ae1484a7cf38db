/*
 * Contract for a message loop that yields the next inbound message, handles one, and takes any
 * error; handling may throw PoloException or IOException.
 */
package app.remote.polo;

import polo.message.InboundMessage;

import com.google.polo.exception.PoloException;

import java.io.IOException;

public interface PoloMessageHandler {
    InboundMessage nextMessage();

    void handleMessage(InboundMessage inboundMessage) throws PoloException, IOException;

    void onError(Exception exception) throws IOException;
}
