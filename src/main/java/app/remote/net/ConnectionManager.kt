/*
 * Tries each connector type in turn until one connects, then saves that type and reports it to the
 * wrapped ConnectionCallbacks. Connectors send their events here: UI events are forwarded upward,
 * while onConnected and onConnectionFailed complete the per-attempt job that connectAll awaits. If
 * all types fail, short-lived Bluetooth tasks run once per known address and connectAll repeats
 * once. bluetoothRetried, cleared by the caller, limits this to one repeat.
 */
package app.remote.net

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.remote.connector.Connector
import app.remote.connector.Listener
import app.tv.pairing.VoiceTransport
import atv.remote.AdapterHolder
import atv.remote.RemoteSession
import reflection.Debouncer
import textinput.TextSendQueue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

class ConnectionManager(callbacks: ConnectionCallbacks) : Listener {

    val listener: Listener? = callbacks
    /**
     * connectAll swaps entries in place, so the new order stays on this instance across calls.
     */
    val connectorTypes = arrayListOf(ConnectorType.POLO, ConnectorType.GTV1_0)
    /**
     * This is reset to true by each connectAll and overwritten by onConnectionFailed; the loop
     * checks it before trying the next type.
     */
    var keepTrying: Boolean = true
    var connector: Connector? = null
    var bluetoothRetried: Boolean = false
    /**
     * A fresh deferred is made for each attempt; null means connected and an exception means that
     * attempt failed.
     */
    var job: CompletableDeferred<Exception?>? = null

    override fun onPairingRequested() {
        listener?.onPairingRequested()
    }

    override fun onOpenKeyboard() {
        listener?.onOpenKeyboard()
    }

    override fun onConnected(connectorType: ConnectorType) {
        // This only ends the attempt; listener.onConnected is called by connectAll after the type
        // is saved.
        job?.complete(null)
    }

    override fun onStopVoiceCommand() {
        listener?.onStopVoiceCommand()
    }

    override fun getBluetoothAddresses(): List<String>? = listener?.getBluetoothAddresses()

    override fun onConnectionFailed(e: Exception?, tryNext: Boolean) {
        keepTrying = tryNext
        job?.complete(e ?: Exception("Error: Connection failed"))
    }

    override fun onStartVoiceCommand() {
        listener?.onStartVoiceCommand()
    }

    /**
     * A null argument adds a new random suffix, so each call can return a different name.
     */
    override fun getDeviceName(): String? = makeDeviceId(null)

    override fun onStatusChanged(newStatus: String) {
        listener?.onStatusChanged(newStatus)
    }

    override fun onCloseKeyboard() {
        listener?.onCloseKeyboard()
    }

    override fun onConnectionError(e: Exception?) {}

    override fun onReconnectRequested() {
        listener?.onReconnectRequested()
    }

    override fun onFailure(e: Exception?) {
        listener?.onFailure(e)
    }


    fun sendCommand(command: Int, callback: (Exception?) -> Unit) {
        val connector = connector
        if (connector == null) {
            callback.invoke(Exception("Error: device not connected"))
            return
        }
        connector.sendKey(command, false, callback)
    }


    suspend fun connectAll(context: Context, id: String, name: String) {
        deviceId = makeDeviceId(listener?.getDeviceName())
        keepTrying = true
        val sp = SettingsStore.sp
        // The unset default of -1, or any out-of-range ordinal, gives null and skips the
        // reordering.
        val last = ConnectorType.values().getOrNull(sp.getInt("agtv_last_connected_connector_type", -1))
        // Try the last successfully connected type first
        if (last != null) {
            val indexOfLast = connectorTypes.indexOf(last)
            // With [POLO, GTV1_0] and GTV1_0 stored, indexOfLast is 1 and the swap gives [GTV1_0,
            // POLO]; 0 means already first and -1 means not listed.
            if (indexOfLast > 0) {
                val temp = connectorTypes[0]
                connectorTypes[0] = last
                connectorTypes[indexOfLast] = temp
            }
        }
        var err: Exception? = null
        var finalConnectorType: ConnectorType? = null
        for (connectorType in connectorTypes.withIndex()) {
            // Stops and reports the failure that said not to try the next type.
            if (!keepTrying) return listener?.onConnectionError(err) ?: Unit
            finalConnectorType = connectorType.value
            // Builds the connector for this type and waits for its connection result
            val res = withContext(Dispatchers.IO) {
                listener?.onStatusChanged("Running connection ${connectorType.index + 1}...")
                val newConnector: Connector = when (connectorType.value) {
                    ConnectorType.POLO -> RemoteSession().also {
                        it.callbacks = AdapterHolder(it)
                        it.state = ConnectorType.POLO
                    }

                    ConnectorType.GTV1_0 -> VoiceTransport().also {
                        it.stateStore = ConnectorType.GTV1_0
                        it.handler = Handler(Looper.getMainLooper())
                        it.sendQueue = TextSendQueue(it)
                        it.throttle = Debouncer()
                    }
                }
                connector = newConnector
                newConnector.setListener(this@ConnectionManager)
                // The deferred is created before connect is launched, so an early result has
                // something to complete.
                job = CompletableDeferred()
                // withContext waits for this child as well, so an attempt ends only after the
                // deferred completes and connect returns.
                launch(Dispatchers.IO) {
                    connector?.connect(context, id, name)
                }
                val deferred = job ?: return@withContext null
                deferred.await()
            }
            // Success clears err and stops the loop; a failure keeps its error for the next type
            // or the final report.
            if ((res as? Exception) != null) {
                err = res
            } else {
                err = null
                break
            }
        }
        // finalConnectorType stays null only when connectorTypes is empty, and that counts as a
        // failure.
        if (err == null && finalConnectorType != null) {
            val sp = SettingsStore.sp
            sp.edit().putInt("agtv_last_connected_connector_type", finalConnectorType.ordinal)
                .apply()
            listener?.onConnected(finalConnectorType)
        } else {
            // bluetoothRetried permits one Bluetooth round and retry; the retry sees it set and reports its
            // failure.
            if (!this.bluetoothRetried) {
                this.bluetoothRetried = true
                val addresses = listener?.getBluetoothAddresses()
                if (addresses != null) {
                    // Runs a short-lived task per Bluetooth device, then retries once
                    for (address in addresses) {
                        // A missing adapter or device ends the loop early, but the retry below
                        // still runs.
                        val d = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address) ?: break

                        val t = Thread(androidx.media3.common.util.PostedTask(19, d, "00001101-0000-1000-8000-00805F9B34FB"))
                        t.start()

                        try {
                            // This blocks the current thread for one second per address, then
                            // interrupts the task if it is still running.
                            Thread.sleep(1000L)
                            if (t.isAlive) {
                                t.interrupt()
                            }
                        } catch (e: InterruptedException) {
                            println("Timeout handling thread interrupted: ${e.localizedMessage}")
                        }
                    }
                    // bluetoothRetried is now true, so a second complete failure falls through to
                    // onConnectionError.
                    connectAll(context, id, name)
                    return
                }
            }
            listener?.onConnectionError(err)
        }
    }

    companion object {

        var deviceId = ""

        fun makeDeviceId(n: String?): String {
            // A 9-character model plus 7 UUID characters makes exactly 16; a 5-character model
            // makes 12, padded with four '1's; longer names keep their first 16 characters.
            var da: String = n ?: (Build.MODEL + UUID.randomUUID().toString().substring(0, 7))
            if (da.length < 16) {
                da = da.padEnd(16, '1')
            } else {
                da = da.substring(0, 16)
            }
            return da
        }

    }
}
