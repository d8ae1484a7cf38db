// Stand-in for an Android TV set, for tests and runs: one TV on this machine that advertises
// itself by mDNS, pairs with a code it shows, accepts the remote connection of its kind, and
// records what arrives. JVM only; it listens on a loopback address and the ports it is given.
package stubs.tv

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import javax.net.ssl.SSLException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread
import kotlin.concurrent.withLock

/**
 * A stand-in TV.
 *
 * @param kind        which connector's wire format it speaks (POLO: RemoteSession and
 *                    app/remote/tcp; GTV: VoiceTransport)
 * @param name        the mDNS instance name, the TXT "id" and the name in the certificate
 * @param pairingPort port of the pairing exchange (TvPairing.kt); 0 picks a free one
 * @param remotePort  port of the remote channel; 0 picks a free one. The app's POLO connector
 *                    only ever dials 6466 (TvAddress) and pairs on 6466 + 1 (ResolvingClient).
 * @param advertise   register with mDNS under [serviceType]
 * @param host        loopback address to listen and advertise on
 * @param templates   GTV byte templates, the same the app's JsonStore must return
 */
class StandInTv @JvmOverloads constructor(
    val kind: Kind,
    val name: String,
    pairingPort: Int,
    remotePort: Int,
    val advertise: Boolean = true,
    val host: String = "127.0.0.1",
    val serviceType: String = SERVICE_TYPE,
    val templates: Map<String, ByteArray> = GtvTemplates.DEFAULT,
) {
    enum class Kind { POLO, GTV }

    /** The ports actually listened on (known after [start] when 0 was asked for). */
    var pairingPort: Int = pairingPort
        private set
    var remotePort: Int = remotePort
        private set

    /** The TV's certificate, as a client sees it on both ports. */
    val certificate: X509Certificate get() = identity.certificate

    /** The code shown by the latest pairing request, or null before any. */
    @Volatile
    var pairingCode: String? = null
        private set

    /** Print each event as it is recorded (the pairing code is always printed). */
    @Volatile
    var verbose: Boolean = false

    private val identity: TvIdentity = TvTls.selfSigned(name)
    private val pairedKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val eventLock = ReentrantLock()
    private val eventAdded = eventLock.newCondition()
    private val events = ArrayList<String>()
    private val connections: MutableList<RemoteConnection> = Collections.synchronizedList(ArrayList())
    private val voiceSessions = AtomicInteger()
    private val pings = AtomicInteger()
    private var pairingServer: ServerSocket? = null
    private var remoteServer: ServerSocket? = null
    private var jmdns: JmDNS? = null
    @Volatile
    private var running = false

    /** Everything received so far, oldest first, as readable events (a copy). */
    val received: List<String> get() = eventLock.withLock { ArrayList(events) }

    /** Opens both ports and, if asked, advertises. Returns this TV. */
    @Synchronized
    fun start(): StandInTv {
        check(!running) { "Already started" }
        running = true
        val pairingTls = TvTls.context(identity, AnyClientTrust())
        val remoteTls = TvTls.context(identity, PairedClientTrust(::isPaired) { record("refused unpaired ${subject(it)}") })
        val pairing = TvTls.listen(host, pairingPort)
        val remote = try {
            TvTls.listen(host, remotePort)
        } catch (e: IOException) {
            pairing.close()
            running = false
            throw e
        }
        pairingServer = pairing
        remoteServer = remote
        pairingPort = pairing.localPort
        remotePort = remote.localPort
        acceptLoop(pairing, pairingTls, "pairing") { handlePairing(it) }
        acceptLoop(remote, remoteTls, "remote") { handleRemote(it) }
        if (advertise) {
            try {
                val mdns = JmDNS.create(InetAddress.getByName(host), "standin-" + name.lowercase().replace(Regex("[^a-z0-9]+"), "-"))
                jmdns = mdns
                // MdnsServiceListener takes the device id from the first TXT key among uuid, id,
                // serialnumber, bt, u, and from the instance name while no TXT has arrived (JmDNS
                // resolves once before the TXT record is in). "id" = name keeps both the same.
                val txt = mapOf("id" to name, "kind" to kind.name)
                mdns.registerService(ServiceInfo.create(serviceType, name, remotePort, 0, 0, txt))
            } catch (e: IOException) {
                stop()
                throw e
            }
        }
        log("Stand-in TV $name ($kind) on $host: pairing port $pairingPort, remote port $remotePort" +
            if (advertise) ", advertised as $serviceType" else "")
        return this
    }

    /** Closes the ports and every connection, and withdraws the advertisement. */
    @Synchronized
    fun stop() {
        if (!running) return
        running = false
        try { pairingServer?.close() } catch (ignored: IOException) {}
        try { remoteServer?.close() } catch (ignored: IOException) {}
        synchronized(connections) { connections.toList() }.forEach { it.close() }
        jmdns?.let {
            try {
                it.close()
            } catch (ignored: IOException) {}
        }
        jmdns = null
    }

    /** Waits up to [timeoutMillis] for an event matching [predicate]; returns it, or null. */
    fun awaitEvent(timeoutMillis: Long, predicate: (String) -> Boolean): String? {
        var nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis)
        eventLock.withLock {
            var checked = 0
            while (true) {
                while (checked < events.size) {
                    val event = events[checked++]
                    if (predicate(event)) return event
                }
                if (nanos <= 0) return null
                nanos = eventAdded.awaitNanos(nanos)
            }
        }
    }

    /** Waits up to [timeoutMillis] for exactly [event]; true once it has been received. */
    @JvmOverloads
    fun awaitEvent(event: String, timeoutMillis: Long = 5000): Boolean = awaitEvent(timeoutMillis) { it == event } != null

    /**
     * The code on show: waits up to [timeoutMillis] until there is one other than [previous]
     * (pass the last code read to wait for the code of the next pairing request).
     */
    @JvmOverloads
    fun awaitPairingCode(timeoutMillis: Long = 5000, previous: String? = null): String? {
        pairingCode?.let { if (it != previous) return it }
        // The code is set just before its "pair request" event is recorded.
        return awaitEvent(timeoutMillis) { pairingCode.let { code -> code != null && code != previous } }
            ?.let { pairingCode }
    }

    fun clearReceived() = eventLock.withLock { events.clear() }

    /** Forgets every paired client: the next remote connection has to pair again. */
    fun forgetPairings() = pairedKeys.clear()

    /** Pairs [certificate]'s key without the code exchange (for tests that start paired). */
    fun trust(certificate: X509Certificate) {
        pairedKeys.add(keyId(certificate))
    }

    /** Remote connections open now. */
    val connectionCount: Int get() = connections.size

    /** GTV: sends a heartbeat to every remote connection; the app's echo is recorded "pong <n>". */
    fun ping(): Int {
        check(kind == Kind.GTV) { "Only the GTV kind pings" }
        val counter = pings.incrementAndGet()
        synchronized(connections) { connections.toList() }.forEach { GtvChannel.ping(it, counter) }
        return counter
    }

    /** Sends [bytes] as they are to every remote connection (e.g. the "io" template). */
    fun sendToRemote(bytes: ByteArray) {
        synchronized(connections) { connections.toList() }.forEach { it.write(bytes) }
    }

    internal fun nextVoiceSession(): Int = voiceSessions.incrementAndGet()

    internal fun record(event: String) {
        eventLock.withLock {
            events.add(event)
            eventAdded.signalAll()
        }
        if (verbose) println("Stand-in TV $name: $event")
    }

    private fun log(line: String) {
        if (verbose) println(line)
    }

    private fun isPaired(certificate: X509Certificate) = keyId(certificate) in pairedKeys

    private fun keyId(certificate: X509Certificate): String =
        TvPairing.hex(MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded))

    private fun subject(certificate: X509Certificate): String = certificate.subjectX500Principal.name

    private fun acceptLoop(server: ServerSocket, tls: SSLContext, what: String, handler: (SSLSocket) -> Unit) {
        thread(isDaemon = true, name = "stand-in-tv-$name-$what") {
            while (running) {
                val plain = try {
                    server.accept()
                } catch (e: IOException) {
                    if (running) record("$what accept failed: ${e.message}")
                    break
                }
                thread(isDaemon = true, name = "stand-in-tv-$name-$what-client") {
                    try {
                        TvTls.serverSide(tls, plain).use { handler(it) }
                    } catch (e: SSLException) {
                        // A refused certificate (recorded by the trust manager) or a reachability
                        // probe that closed at once. Let the client read the alert first.
                        drain(plain)
                    } catch (e: SocketException) {
                        // The peer went away.
                    } catch (e: IOException) {
                        record("$what connection error: ${e.message}")
                    } finally {
                        try { plain.close() } catch (ignored: IOException) {}
                    }
                }
            }
        }
    }

    /** Reads and drops what the peer still sends, until it closes or 2 s pass. */
    private fun drain(plain: Socket) {
        try {
            plain.soTimeout = 2000
            val buffer = ByteArray(1024)
            while (plain.getInputStream().read(buffer) >= 0) { /* drop */ }
        } catch (ignored: IOException) {
        }
    }

    private fun handlePairing(socket: SSLSocket) {
        socket.soTimeout = 300_000
        socket.startHandshake()
        val client = socket.session.peerCertificates[0] as X509Certificate
        val input = DataInputStream(socket.inputStream.buffered())
        val output = DataOutputStream(socket.outputStream.buffered())

        val request = TvPairing.readMessage(input)
        if (request.get("type")?.asString != "pairing_request") {
            record("pair refused: expected pairing_request, got ${request.get("type")}")
            TvPairing.writeMessage(output, TvPairing.message("error", "status" to "ERROR", "message" to "expected pairing_request"))
            return
        }
        val clientName = request.get("client_name")?.asString ?: subject(client)
        // The app's POLO connector pairs under the service name POLO_SERVICE (RemoteSession), its
        // GTV connector under its own: a TV pairs only the connector of its kind.
        val service = request.get("service")?.asString ?: ""
        if ((service == POLO_SERVICE) != (kind == Kind.POLO)) {
            record("pair refused: service $service")
            TvPairing.writeMessage(output, TvPairing.message("error", "status" to "ERROR", "message" to "unsupported service"))
            return
        }
        val code = TvPairing.newCode()
        pairingCode = code
        println("Stand-in TV $name pairing code: $code")
        record("pair request $clientName service=${request.get("service")?.asString ?: ""}")
        TvPairing.writeMessage(
            output,
            TvPairing.message(
                "pairing_request_ack",
                "status" to "OK",
                "server_name" to name,
                "code_length" to TvPairing.CODE_LENGTH,
            ),
        )

        val secretMessage = TvPairing.readMessage(input)
        if (secretMessage.get("type")?.asString != "secret") {
            record("pair refused: expected secret, got ${secretMessage.get("type")}")
            TvPairing.writeMessage(output, TvPairing.message("error", "status" to "ERROR", "message" to "expected secret"))
            return
        }
        val sent = try {
            TvPairing.unhex(secretMessage.get("secret")?.asString ?: "")
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }
        val expected = TvPairing.secret(client, identity.certificate, code)
        if (MessageDigest.isEqual(sent, expected)) {
            pairedKeys.add(keyId(client))
            record("pair ok $clientName")
            TvPairing.writeMessage(output, TvPairing.message("secret_ack", "status" to "OK"))
        } else {
            record("pair wrong code $clientName")
            TvPairing.writeMessage(output, TvPairing.message("secret_ack", "status" to "BAD_SECRET"))
        }
    }

    private fun handleRemote(socket: SSLSocket) {
        socket.keepAlive = true
        socket.tcpNoDelay = true
        socket.startHandshake()
        val client = socket.session.peerCertificates[0] as X509Certificate
        val connection = RemoteConnection(socket)
        connections.add(connection)
        record("connected ${subject(client)}")
        try {
            when (kind) {
                Kind.POLO -> PoloChannel(this, connection).run()
                Kind.GTV -> GtvChannel(this, connection).run()
            }
        } finally {
            connections.remove(connection)
            record("disconnected ${subject(client)}")
        }
    }

    companion object {
        /**
         * The service type in the app's TvAddress ("/._androidtvremote._tcp"). The list the app
         * browses (RefreshController.serviceTypes) is not in the repo.
         */
        const val SERVICE_TYPE = "_androidtvremote._tcp.local."

        /** The app's fixed remote port (TvAddress.buildUri) and its pairing port (+1). */
        const val POLO_REMOTE_PORT = 6466
        const val POLO_PAIRING_PORT = 6467

        /** The service name the app's POLO connector pairs under (RemoteSession.connect). */
        const val POLO_SERVICE = "com.google.android.tv.support.remote.core"
    }
}

/** One open remote connection; writes are whole and in order. */
internal class RemoteConnection(val socket: SSLSocket) {
    private val output = socket.outputStream

    /** Writes each part as its own TLS record. A failed write closes the connection. */
    fun write(vararg parts: ByteArray) {
        synchronized(this) {
            try {
                for (part in parts) {
                    output.write(part)
                    output.flush()
                }
            } catch (e: IOException) {
                close()
            }
        }
    }

    fun close() {
        try { socket.close() } catch (ignored: IOException) {}
    }
}
