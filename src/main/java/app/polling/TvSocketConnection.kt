/*
 * Opens and owns a TLS client socket to the TV and serialises writes on it. open() must run first,
 * because send() and readChunk() throw IOException until it has stored the socket. The completion
 * listener is registered before the handshake starts, so it takes over once TLS is up. interrupt()
 * clears running and closes the socket, and join() then waits a bounded time for the reader
 * thread.
 */
package app.polling

import app.remote.tcp.ConnectionSettings
import app.tv.pairing.VoiceTransport
import handshake.HandshakeListener
import java.io.IOException
import java.net.InetSocketAddress
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * The TLS connection of a Google TV remote ([callback] is its connector). Once the handshake is
 * done, HandshakeListener sends the opening messages and starts the reader [thread]
 * (DispatchRunnable kind 20), which hands what it reads to the connector.
 */
class TvSocketConnection(val callback: VoiceTransport) {
    /**
     * Volatile so that other threads see the socket that open() stored, including the null checks
     * in send() and readChunk().
     */
    @Volatile
    var socket: SSLSocket? = null

    /**
     * Cleared by interrupt(); volatile so the change is seen across threads.
     */
    @Volatile
    var running = false

    var thread: Thread? = null

    /** Connects to [host]:[port] with the phone's certificate; an unpaired phone gets an SSLException. */
    fun open(host: String, port: Int, settings: ConnectionSettings) {
        val context = SSLContext.getInstance("TLS")
        context.init(settings.keyManagers(), settings.trustManagers(), SecureRandom())
        val plain = java.net.Socket()
        // The plain TCP connect gives up after 5000 ms. TLS is then layered on the connected
        // socket, and autoClose true closes the plain socket along with the SSL one.
        plain.connect(InetSocketAddress(host, port), 5000)
        val ssl = context.socketFactory.createSocket(plain, host, port, true) as SSLSocket
        ssl.useClientMode = true
        ssl.keepAlive = true
        ssl.tcpNoDelay = true
        socket = ssl
        // The listener is added before startHandshake so it cannot miss the completion event.
        ssl.addHandshakeCompletedListener(HandshakeListener(this))
        ssl.startHandshake()
    }

    fun send(bytes: ByteArray) {
        val out = (socket ?: throw IOException("Not connected")).outputStream
        // Locking on this keeps messages sent from different threads from interleaving their
        // bytes.
        synchronized(this) {
            out.write(bytes)
            out.flush()
        }
    }

    /** Sends the protocol version marker [0, 1, 0] as a message of its own. */
    fun sendVersionMarker() = send(byteArrayOf(3, 0, 1, 0))

    /** The next bytes that arrive, as one chunk; the end of the stream throws IOException. */
    fun readChunk(): ByteArray {
        val input = (socket ?: throw IOException("Not connected")).inputStream
        val buffer = ByteArray(4096)
        // read blocks until some bytes arrive, so one chunk may hold part of a message or several
        // messages.
        val n = input.read(buffer)
        if (n < 0) throw IOException("Connection closed by the TV")
        return buffer.copyOf(n)
    }

    /** Stops the reader and closes the socket. */
    @Throws(IOException::class)
    fun interrupt() {
        running = false
        socket?.close()
    }

    fun join() {
        val reader = thread
        // Waits at most 2000 ms, and skips the wait when called on the reader thread itself, which
        // would otherwise wait for itself.
        if (reader != null && reader !== Thread.currentThread()) reader.join(2000)
    }
}
