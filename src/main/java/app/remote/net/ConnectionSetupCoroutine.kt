/*
 * Sends text through the manager's current connector; with none, nothing is sent and callback is
 * never invoked.
 */
package app.remote.net

import kotlinx.coroutines.CoroutineScope

class ConnectionSetupCoroutine(val callbacks: ConnectionCallbacks, val text: String, val callback: (Exception?) -> Unit) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    val connector = callbacks.manager.connector
    connector?.sendText(text, callback)
    }
}
