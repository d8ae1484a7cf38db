/*
 * Callback that NetworkMonitor calls with each connection status it reports.
 */
package network

/** Hears the phone's connection status when it starts listening and on each change. */
interface ConnectionListener {
    fun onConnectionStatusChanged(status: ConnectionStatus)
}
