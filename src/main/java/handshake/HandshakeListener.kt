/*
 * Once the TLS handshake on the TV socket completes, sends every byte-array entry of
 * PairingMessages in index order. The entry equal to the marker goes through sendVersionMarker
 * instead. If the connection's callback is a session, it then starts a listener thread, flags the
 * connection as running and reports a GTV1_0 connection. An IOException during these steps is
 * reported to the session's listener as a failed connection.
 */
package handshake

import com.google.gms.connection.connectiontypes.googletv.jsons.PairingMessages
import app.remote.net.ConnectorType as ProtocolVersion
import app.tasks.DispatchRunnable as ConnectionRunnable
import app.tv.pairing.VoiceTransport as ConnectionSession
import app.polling.TvSocketConnection
import java.io.IOException
import java.util.Arrays
import javax.net.ssl.HandshakeCompletedEvent
import javax.net.ssl.HandshakeCompletedListener

class HandshakeListener(private val connection: TvSocketConnection) : HandshakeCompletedListener {
    
    override fun handshakeCompleted(event: HandshakeCompletedEvent?) {
        val con = connection
        // A null callback gives a null session. A non-null callback of another type throws
        // ClassCastException, which the IOException handler does not catch.
        val session = con.callback as ConnectionSession?
        
        try {
            // this message goes out through the dedicated call instead of as raw bytes
            val markerBytes = byteArrayOf(0, 1, 0)
            val messageCount = PairingMessages.count()

            for (i in 0 until messageCount) {
                // Entries that are not byte arrays are skipped.
                val msg = PairingMessages.messageAt(i) as? ByteArray
                if (msg != null) {
                    if (Arrays.equals(msg, markerBytes)) {
                        con.sendVersionMarker()
                    } else {
                        con.send(msg)
                    }
                }
            }
            
            if (session != null) {
                val listenerThread = Thread(ConnectionRunnable(con, 20))
                // The thread is stored and the flag set before start(), so both are in place when
                // the runnable begins.
                con.thread = listenerThread
                con.running = true
                listenerThread.start()
                val listener = session.listener
                if (listener != null) {
                    listener.onConnected(ProtocolVersion.GTV1_0)
                }
            }
            
        } catch (e: IOException) {
            // The first failing send ends the loop, so later messages are not sent and no thread
            // is started.
            if (session != null) {
                (session.listener)?.onConnectionFailed(e, true)
            }
        }
    }
}
