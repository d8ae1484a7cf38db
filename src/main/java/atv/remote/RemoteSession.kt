/*
 * Implements Connector by forwarding to a Device that connect creates and stores; until then, key
 * and power commands report a "No device" error. connect resolves the address, accepts only a
 * "tcp" URI, and builds a TcpDevice that reports through the shared AdapterHolder, with a
 * main-looper Handler. The started flag is set by connect and cleared by disconnect, stop and
 * notifyFailure. Failures reach the listener only through notifyFailure, which AdapterHolder calls
 * with shouldRetry false for a bad secret and true otherwise.
 */
package atv.remote

import android.content.Context
import android.os.Handler
import android.os.Looper
import callback.ClickCallback
import app.core.LoadSettingsTask
import app.dispatch2.StateLambda
import app.lambda.dispatch.SwitchLambda
import app.remote.connector.Connector
import app.remote.connector.Listener
import app.remote.net.AgtvListItem
import app.remote.net.ConnectorType
import app.remote.net.TvAddress
import packets.PacketBuffers
import app.remote.tcp.Device
import app.remote.tcp.DeviceTask
import app.remote.tcp.TcpDevice
import app.remote.tcp.`Device$UnconfiguredException` as UnconfiguredException
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.charset.Charset

class RemoteSession : Connector {
    private var device: Device? = null
    @JvmField var listener: Listener? = null
    var callbacks: AdapterHolder? = null
    @JvmField var started = false
    var state: ConnectorType? = null
    /**
     * Sends code 26 twice, with 0 and then 1 as the second argument. An exception from either send
     * goes to the callback, so the first send may already have gone out.
     */
    override fun pressPower(callback: ClickCallback) {
        device?.let {
            try {
                it.sendCommand(26, 0)
                device!!.sendCommand(26, 1)
                callback.invoke(null)
            } catch (e: Exception) {
                callback.invoke(e)
            }
        } ?: callback.invoke(Exception("ERROR: No device"))
    }

    /**
     * Same two-step send as pressPower; isLongPress does not change what is sent.
     */
    override fun sendKey(keyCode: Int, isLongPress: Boolean, completion: ClickCallback) {
        device?.let {
            try {
                it.sendCommand(keyCode, 0)
                device!!.sendCommand(keyCode, 1)
                completion.invoke(null)
            } catch (e: Exception) {
                completion.invoke(e)
            }
        } ?: completion.invoke(Exception("ERROR: No device!"))
    }

    override fun sendText(payload: String, callback: ClickCallback) {
        device?.let {
            if (it.configured) {
                // Text packet: header (1, 18, length), type 3, then a null flag or the length-prefixed text
                val lock = PacketBuffers.lock
                // Refuses to build a packet nested inside another on the same thread. It drops one
                // hold of the lock before throwing.
                if (lock.isHeldByCurrentThread) {
                    lock.unlock()
                    throw RuntimeException(
                        "Thread " + Thread.currentThread().toString() + " already building packet"
                    )
                }
                lock.lock()
                val packet: ByteArray
                try {
                    val buffer = PacketBuffers.buffer
                    buffer.clear()
                    buffer.put(1.toByte())
                    buffer.put(18.toByte())
                    // Placeholder for the length, filled in once the body size is known.
                    buffer.putShort(0.toShort())
                    buffer.put(3.toByte())
                    if (payload != null) {
                        val bytes = payload.toByteArray(Charset.defaultCharset())
                        buffer.put(0.toByte())
                        buffer.putInt(bytes.size)
                        buffer.put(bytes)
                    } else {
                        buffer.put(1.toByte())
                    }
                    buffer.putInt(0)
                    // The length counts everything after the four header bytes. For "ab": 4 header
                    // bytes, type 1, flag 1, length int 4, text 2, trailing int 4 gives position
                    // 16 and length 12.
                    buffer.putShort(2, (buffer.position() - 4).toShort())
                    packet = ByteArray(buffer.position())
                    // Copies only the bytes written so far, not the whole backing array.
                    System.arraycopy(buffer.array(), buffer.arrayOffset(), packet, 0, buffer.position())
                } finally {
                    // The bytes were copied out above, so the shared buffer is released before
                    // network I/O; an exception while building (a text too long for the buffer)
                    // releases it too.
                    PacketBuffers.lock.unlock()
                }
                it.sendBytes(packet)
            } else {
                // An unconfigured device gets an UnconfiguredException posted to it instead of the
                // text.
                it.post(DeviceTask(it, UnconfiguredException()))
            }
        }
        // Success is reported on every path, including no device and an unconfigured device.
        callback.invoke(null)
    }

    override fun openUrl(
        url: String?,
        callback: ClickCallback
    ) {
        // The URL is ignored and success is reported.
        callback.invoke(null)
    }

    override suspend fun connect(
        context: Context,
        remoteIp: String,
        remoteFingerprint: String?
    ) {
        // Set before resolving the address; a failure reported through notifyFailure clears it.
        started = true
        var connectionInfo: TvAddress?
        try {
            val addr = InetAddress.getByName(remoteIp)
            connectionInfo = TvAddress(addr, remoteFingerprint)
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            // An unresolvable host is reported as a failed connection, and no device is stored.
            notifyFailure(e, true)
            return
        }

        // Any scheme other than "tcp" makes connect throw, leaving any earlier device in place and
        // started still true.
        val device = when (connectionInfo!!.buildUri().scheme) {
            "tcp" -> TcpDevice(
                context,
                connectionInfo,
                this.callbacks,
                Handler(Looper.getMainLooper())
            ).also {
                // Settings loading starts right after construction, using the context passed to
                // connect.
                it.task = LoadSettingsTask(it, 1)
                it.secret = "com.google.android.tv.support.remote.core"
                it.task?.execute(
                    (context)
                )
            }
            else -> throw IllegalArgumentException("Unsupported connection info")
        }
        // The device is stored only after construction succeeded.
        this.device = device
    }

    override suspend fun disconnect() {
       System.out.println("asked to disconnect")
       started = false
        // The device reference is kept, so isConnected afterwards depends on the device's isReady.
        device?.let { it.stopSession() }
    }

    override suspend fun stop() {
       System.out.println("asked to stop connection")
        started = false
        // stop starts the session and then stops it.
        device?.let { it.startSession()}
        device?.let { it.stopSession()}
    }
    override fun connectorType(): ConnectorType? {
        return this.state
    }

    fun notifyFailure(throwable: Exception?, shouldRetry: Boolean) {
        started = false
       System.out.println("Connection failure!")
        listener?.onConnectionFailed(throwable, shouldRetry)
    }

    override fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Returns false until connect has stored a device.
     */
    override fun isConnected(): Boolean {
        return if (this.device == null) {
            false
        } else this.device!!.isReady
    }
    override fun rejectUnsupported(errorHandler: StateLambda) {
        errorHandler(Exception("Not supported!"))
    }
    override fun reset(){
    }
    override fun acknowledge(callback: ClickCallback) {
        callback(null)
    }
    override fun onBytesReceived(byteArray: ByteArray){}
    /**
     * Does nothing if no device has been stored.
     */
    override suspend fun sendPairingCode(message: String){
        device?.let { it.sendText(message) }
    }

}
