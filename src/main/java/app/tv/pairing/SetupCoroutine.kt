/*
 * Opens the transport's socket on REMOTE_PORT with stored settings. An SSLException from that open
 * replaces the socket with a pairing thread on PAIRING_PORT, which is kept as the transport's
 * session. Any other exception closes the transport and is reported to its listener, and that
 * includes one thrown while starting the pairing.
 */
package app.tv.pairing

import android.content.Context
import app.polling.TvSocketConnection
import app.remote.tcp.ConnectionSettings
import app.tls.pairing.TlsPairingThread
import kotlinx.coroutines.CoroutineScope
import javax.net.ssl.SSLException

/**
 * Connects [transport] to the Google TV at [ip]. A TV that does not know the phone's certificate
 * refuses the TLS handshake: then the pairing runs first and connects again when it is done.
 */
class SetupCoroutine(
    private val context: Context,
    private val transport: VoiceTransport,
    private val ip: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = open(context, transport, ip)

    companion object {
        const val REMOTE_PORT = 6466
        const val PAIRING_PORT = 6467

        fun open(context: Context, transport: VoiceTransport, ip: String) {
            try {
                // If loading the settings throws, no connection is made and the outer catch
                // reports the failure.
                val settings = ConnectionSettings.load(context)
                val connection = TvSocketConnection(transport)
                // Set before open() so that closeConnection() in either catch block can reach the
                // half-open connection.
                transport.connection = connection
                try {
                    connection.open(ip, REMOTE_PORT, settings)
                } catch (e: SSLException) {
                    transport.closeConnection()
                    transport.connection = null
                    val pairing = TlsPairingThread(context, transport, ip, PAIRING_PORT, settings)
                    transport.session = pairing
                    pairing.start()
                }
            } catch (e: Exception) {
                transport.closeConnection()
                transport.listener?.onConnectionFailed(e, true)
            }
        }
    }
}
