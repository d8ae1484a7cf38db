/*
 * Sets the contract a TV connection implements. connect, sendPairingCode and stop drive the
 * session, and results reach the Listener given through setListener rather than coming back as
 * return values. Key, text and power sends and the connection queries have no body and must be
 * implemented. Every other member has a default that either succeeds at once, fails at once with
 * "Not supported!" through the callback or lambda it is given, or does nothing. An implementation
 * therefore overrides only what its protocol offers.
 */
package app.remote.connector

import android.content.Context
import app.dispatch2.StateLambda
import app.lambda.dispatch.SwitchLambda
import app.remote.net.AgtvListItem
import app.remote.net.ConnectorType
import callback.ClickCallback

/**
 * A connection to one TV over one wire protocol: RemoteSession (POLO) and VoiceTransport (GTV).
 * ConnectionManager builds one per attempt and hears its results through [Listener]. Members that
 * only one protocol has answer "Not supported!" on the other.
 */
interface Connector {
    fun setListener(listener: Listener?)

    /** Connects to the TV at [ip]; results go to the listener (pairing request, connected, failed). */
    suspend fun connect(context: Context, ip: String, name: String?)

    suspend fun sendPairingCode(code: String)

    suspend fun stop()

    fun isConnected(): Boolean

    fun connectorType(): ConnectorType?

    fun sendKey(keyCode: Int, isLongPress: Boolean, completion: ClickCallback)

    fun sendText(text: String, callback: ClickCallback)

    fun pressPower(callback: ClickCallback)

    /**
     * Succeeds at once without any traffic to the TV.
     */
    fun acknowledge(callback: ClickCallback) = callback(null)

    /**
     * checkConnection and reconnect default to returning at once.
     */
    suspend fun checkConnection() {}

    /**
     * Unless overridden, disconnect is just stop.
     */
    suspend fun disconnect() = stop()

    suspend fun reconnect() {}

    /**
     * The default fails through the callback at once, so a caller still hears back from a
     * connector that can't open apps or links.
     */
    fun openApp(packageName: String, b: ClickCallback) = b(Exception("Not supported!"))

    fun openUrl(url: String?, callback: ClickCallback) = callback(Exception("Not supported!"))

    /**
     * The apps offered to open on the TV: the list is fixed and nothing is asked of the device.
     */
    suspend fun fetchStreamingApps(onApps: (Any?) -> Any?) {
        // onApps is called once, within this call, with the same list of 13 AgtvListItem every
        // time; each carries a display name, the string shown as its second argument, and null.
        onApps(
            listOf(
                AgtvListItem(
                    "Netflix",
                    "aHR0cHM6Ly93d3cubmV0ZmxpeC5jb20vdGl0bGUuKg==",
                    null
                ),
                AgtvListItem(
                    "Vudu",
                    "aHR0cHM6Ly93d3cudnVkdS5jb20vdGl0bGUuKg==",
                    null
                ),
                AgtvListItem(
                    "Facebook Watch",
                    "aHR0cHM6Ly93d3cuZmFjZWJvb2suY29tL3dhdGNoLw==",
                    null
                ),
                AgtvListItem(
                    "YouTube",
                    "aHR0cHM6Ly93d3cueW91dHViZS5jb20vdGl0bGUuKg==",
                    null
                ),
                AgtvListItem(
                    "Google Play",
                    "aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcw==",
                    null
                ),
                AgtvListItem(
                    "Disney Plus",
                    "aHR0cHM6Ly93d3cuZGlzbmV5cGx1cy5jb20=",
                    null
                ),
                AgtvListItem(
                    "Hulu",
                    "aHR0cDovL2h1bHUuY29tL3dhdGNoLw==",
                    null
                ),
                AgtvListItem(
                    "Apple TV",
                    "aHR0cHM6Ly90di5hcHBsZS5jb20v",
                    null
                ),
                AgtvListItem(
                    "Spotify",
                    "c3BvdGlmeTovLw==",
                    null
                ),
                AgtvListItem(
                    "Play Games",
                    "aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vZ2FtZXM=",
                    null
                ),
                AgtvListItem(
                    "Twitch",
                    "dHdpdGNoOi8vc3RyZWFt",
                    null
                ),
                AgtvListItem(
                    "Youtube Music",
                    "aHR0cHM6Ly9tdXNpYy55b3V0dWJlLmNvbS8=",
                    null
                ),
                AgtvListItem(
                    "Prime Video",
                    "aHR0cHM6Ly9hcHAucHJpbWV2aWRlby5jb20=",
                    null
                )
            )
        )
    }

    suspend fun execute(task: SwitchLambda) {}

    /**
     * Both report "Not supported!" through the given lambda at once.
     */
    fun startVoice(d: StateLambda) = d(Exception("Not supported!"))

    fun stopVoice() {}

    fun rejectUnsupported(errorHandler: StateLambda) = errorHandler(Exception("Not supported!"))

    /**
     * By default sendKeyedPacket never calls its callback, unlike the members above.
     */
    fun sendKeyedPacket(b: ClickCallback) {}

    /**
     * The byte hooks, execute, stopVoice and reset do nothing by default.
     */
    fun sendBytes(byteArray: ByteArray) {}

    fun onBytesReceived(byteArray: ByteArray) {}

    fun reset() {}
}
