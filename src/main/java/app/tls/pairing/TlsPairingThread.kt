/*
 * Runs a TLS pairing exchange on its own thread: it connects with the key and trust managers from
 * the settings, sends a length-prefixed JSON pairing request, and on an OK acknowledgement asks
 * the listener for a code. It then blocks until exchangeKeyMaterial supplies the code or close
 * wakes it. The code is hashed with both sides' public keys into a SHA-256 secret, sent as hex,
 * and an OK secret_ack ends pairing and opens the setup. Errors go to the transport's handler
 * unless close was called first.
 */
package app.tls.pairing

import android.content.Context
import android.os.Build
import app.remote.polo.MessageHelpers
import app.remote.tcp.ConnectionSettings
import app.tv.pairing.SetupCoroutine
import app.tv.pairing.VoiceTransport
import com.google.gms.connection.connectiontypes.googletv.connection.pairing.GoogleTVBadPinException
import org.json.JSONObject
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * Pairs the phone's certificate with a Google TV on its pairing port, in the same messages as the
 * POLO pairing (PairingClient) but under the app's own service name. The typed code comes in by
 * [exchangeKeyMaterial]; a wrong code or a failure is reported through the e(11) task.
 */
class TlsPairingThread(
    private val context: Context,
    private val transport: VoiceTransport,
    private val ip: String,
    private val port: Int,
    private val settings: ConnectionSettings,
) : Thread("GoogleTV.Pairing") {
    /**
     * Guards pin and is the monitor that pair waits on; both exchangeKeyMaterial and close notify
     * on it.
     */
    private val lock = Object()
    private var pin: String? = null

    /**
     * Volatile so a close from another thread is seen by the wait loop and by run's error check.
     */
    @Volatile
    private var closed = false

    /**
     * Kept in a field so close can shut a socket whose handshake or read is in progress on the
     * pairing thread.
     */
    @Volatile
    private var socket: SSLSocket? = null

    /** Hands the typed code to the waiting pairing. */
    fun exchangeKeyMaterial(code: String) {
        synchronized(lock) {
            pin = code
            lock.notifyAll()
        }
    }

    fun close() {
        // The flag is set before the socket closes, so the exception this causes in run is treated
        // as a close and not reported.
        closed = true
        try { socket?.close() } catch (ignored: IOException) {}
        synchronized(lock) { lock.notifyAll() }
    }

    override fun run() {
        try {
            // The setup opens only when pair returns true, which a close during the wait prevents.
            if (pair()) SetupCoroutine.open(context, transport, ip)
        } catch (e: Exception) {
            if (!closed) transport.handler?.post(androidx.media3.common.util.PostedTask(11, transport, e))
        }
    }

    private fun pair(): Boolean {
        val tls = SSLContext.getInstance("TLS")
        tls.init(settings.keyManagers(), settings.trustManagers(), SecureRandom())
        val ssl = tls.socketFactory.createSocket(ip, port) as SSLSocket
        socket = ssl
        ssl.useClientMode = true
        ssl.startHandshake()
        val input = DataInputStream(ssl.inputStream)
        val output = DataOutputStream(ssl.outputStream)
        write(output, JSONObject().put("type", "pairing_request").put("service", context.packageName).put("client_name", Build.MODEL))
        val ack = read(input)
        if (ack.optString("type") != "pairing_request_ack" || ack.optString("status") != "OK") {
            throw IOException("Pairing refused: " + ack.optString("message", ack.optString("status")))
        }
        transport.listener?.onPairingRequested()
        val code = synchronized(lock) {
            // The loop covers spurious wakeups; only a code or a close ends it.
            while (pin == null && !closed) lock.wait()
            pin
        }
        if (closed || code == null) return false
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(settings.certificate().publicKey.encoded)
        // Order matters: own public key first, then the key of the peer's first certificate, then
        // the decoded code bytes.
        digest.update((ssl.session.peerCertificates[0] as X509Certificate).publicKey.encoded)
        digest.update(try { MessageHelpers.decodeSecret(code) } catch (e: IllegalArgumentException) { throw GoogleTVBadPinException("Wrong code") })
        // Each byte becomes two lowercase hex digits, so the 32-byte digest is sent as 64
        // characters.
        write(output, JSONObject().put("type", "secret").put("secret", digest.digest().joinToString("") { "%02x".format(it) }))
        val result = read(input)
        if (result.optString("status") == "BAD_SECRET") throw GoogleTVBadPinException("Wrong code")
        if (result.optString("type") != "secret_ack" || result.optString("status") != "OK") {
            throw IOException("Pairing failed: " + result.optString("message", result.optString("status")))
        }
        ssl.close()
        return true
    }

    private fun write(output: DataOutputStream, message: JSONObject) {
        val bytes = message.toString().toByteArray(Charsets.UTF_8)
        // Each frame is a 4-byte big-endian length followed by that many bytes of UTF-8 JSON; read
        // expects the same layout.
        output.writeInt(bytes.size)
        output.write(bytes)
        output.flush()
    }

    private fun read(input: DataInputStream): JSONObject {
        val length = input.readInt()
        // Empty frames and frames over 64 KiB are rejected before the buffer is allocated.
        if (length <= 0 || length > 65536) throw IOException("Bad pairing message")
        val bytes = ByteArray(length)
        input.readFully(bytes)
        return JSONObject(String(bytes, Charsets.UTF_8))
    }
}
