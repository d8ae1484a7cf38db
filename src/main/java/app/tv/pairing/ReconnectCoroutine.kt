/*
 * Runs as a coroutine block that closes the transport's socket and then clears its connection and
 * session, so neither keeps a stale object.
 */
package app.tv.pairing

import kotlinx.coroutines.CoroutineScope

/** Drops [transport]'s connection and pairing so that a later connect starts afresh. */
class ReconnectCoroutine(private val transport: VoiceTransport) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        transport.closeConnection()
        transport.connection = null
        transport.session = null
    }
}
