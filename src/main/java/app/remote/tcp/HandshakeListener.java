/*
 * Reports a finished TLS handshake by sending empty message 4 to the session's messageHandler;
 * TcpMessageHandler registers it on each new socket.
 */
package app.remote.tcp;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public final class HandshakeListener implements HandshakeCompletedListener
{
    public final SessionHolder connection;

    public HandshakeListener(SessionHolder connection) {
        this.connection = connection;
    }

    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        connection.messageHandler.sendEmptyMessage(4);
    }
}
