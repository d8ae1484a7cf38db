/*
 * Starts the connection to the given host and device name through the session's controller, from
 * the IO coroutine that InitializeSessionCoroutine launches.
 */
package app.remote5

import android.content.Context

class ConnectSessionCoroutine(
    private val session: RemoteController,
    private val context: Context,
    private val host: String,
    private val deviceName: String
) {
    suspend operator fun invoke() {
        // Returns no result; InitializeSessionCoroutine awaits session.connectResult instead.
        session.controller.startConnection(context, host, deviceName)
    }
}
