/*
 * Callbacks a Connector raises while connecting and afterwards: pairing, success, failed attempts
 * versus a lost live link, status text, and keyboard and voice events. Two queries let the
 * connector ask for Bluetooth addresses and the device name.
 */
package app.remote.connector

import app.remote.net.ConnectorType

/** What a [Connector] reports: ConnectionManager hears it and passes it on to ConnectionCallbacks. */
interface Listener {
    fun onPairingRequested()
    fun onConnected(connectorType: ConnectorType)
    /** The attempt failed; [tryNext] false stops trying the other connector types. */
    fun onConnectionFailed(e: Exception?, tryNext: Boolean)
    fun onConnectionError(e: Exception?)
    /** A connection that was up has been lost. */
    fun onFailure(e: Exception?)
    fun onReconnectRequested()
    fun onStatusChanged(newStatus: String)
    fun onOpenKeyboard()
    fun onCloseKeyboard()
    fun onStartVoiceCommand()
    fun onStopVoiceCommand()
    fun getBluetoothAddresses(): List<String>?
    fun getDeviceName(): String?
}
