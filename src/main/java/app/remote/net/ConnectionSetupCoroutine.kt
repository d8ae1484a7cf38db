package app.remote.net

/**
 * When no connector is set, nothing is sent and callback never runs.
 */
suspend fun connectionSetup(callbacks: ConnectionCallbacks, text: String, callback: (Exception?) -> Unit) {
    val connector = callbacks.manager.connector
    connector?.sendText(text, callback)
}
