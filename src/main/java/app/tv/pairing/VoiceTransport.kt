/*
 * Drives a TV remote link over a TvSocketConnection: outgoing methods build small length-prefixed
 * byte frames for keys, text, app launches and voice control, and handlePacket dispatches incoming
 * frames by their header bytes. Frames are built from the inside out by inserting tag and length
 * bytes at the front, with template bytes fetched from JsonStore by short keys. State is shared
 * through globals. VoiceSession holds the voice flag and session key, ByteConstants holds keyA,
 * keyB and keyC, and AppConfig.packageName decides how sendText sends. handlePacket fills these
 * from incoming packets, so text and voice features depend on those packets arriving first.
 */
package app.tv.pairing

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.Base64
import android.view.KeyEvent
import callback.ClickCallback
import com.bravovik.remoteforandroidtv.App
import com.google.gms.connection.connectiontypes.googletv.jsons.JsonStore
import app.lambda.dispatch.SwitchLambda
import config.AppConfig
import app.remote.connector.Connector
import app.remote.connector.Listener
import app.remote.net.ConnectorType
import io.bytes.ByteConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.polling.TvSocketConnection
import app.tls.pairing.TlsPairingThread
import proto.ProtoReader
import app.dispatch2.StateLambda
import textinput.TextSendQueue
import reflection.Debouncer
import voice.VoiceSession
import java.io.IOException
import java.util.Arrays

/**
 * Every working field starts null and none is assigned in this class; only listener has a setter
 * here.
 */
class VoiceTransport : Connector {
    /**
     * VoiceSession.active is cleared first, so the local flag is off even when there is no
     * connection or no session key to send a stop frame with.
     */
    override fun stopVoice() {
        VoiceSession.active = false
        val cur = connection ?: return
        val d = VoiceSession.sessionKey ?: return

        // The frame grows from the front, each size byte counting everything after it. For a
        // one-byte key k the list goes [k], [08,k], [02,08,k], [02,02,08,k], [82,02,02,08,k], and
        // finally [05,82,02,02,08,k]. Sizes pass through toByte, so only their low eight bits are
        // kept.
        val payload = d.toMutableList()
        payload.add(0, 0x08)
        payload.add(0, payload.size.toByte())
        payload.add(0, 0x02)
        payload.add(0, 0x82.toByte())
        payload.add(0, payload.size.toByte())

        try {
            // Send failures are only printed; the caller gets no signal.
            cur.send(payload.toByteArray())
        } catch (e: Exception) {
            println("Failed to send voice command stop ${e.localizedMessage}")
        }
    }

    /**
     * Asks the TV to begin voice by sending the search key through sendKey; when a session is
     * already active, d gets null at once. The flag turns true only later, when handlePacket sees
     * the start frame.
     */
    override fun startVoice(d: StateLambda) {
        if (!VoiceSession.active)
            sendKey(KeyEvent.KEYCODE_SEARCH, false, d)
        else
            d(null)
    }

    /**
     * Runs the task on the IO dispatcher with this transport as its argument, suspending until it
     * returns.
     */
    override suspend fun execute(task: SwitchLambda) {
        withContext(Dispatchers.IO) { task(this@VoiceTransport) }
    }

    /**
     * Returns stateStore, which nothing in this class assigns.
     */
    override fun connectorType(): ConnectorType? {
        return stateStore
    }

    var stateStore: ConnectorType? = null


    /**
     * Receives connection, keyboard and voice events; every call goes through a safe call, so a
     * null listener drops them without error.
     */
    @JvmField var listener: Listener? = null

    override fun setListener(b: Listener?) {
        listener = b
    }


    /**
     * Dereferenced with !! in stop and in the keyboard-open branch of handlePacket, so it must be
     * set before either runs.
     */
    var handler: Handler? = null
    var session: TlsPairingThread? = null
    var connection: TvSocketConnection? = null
    /**
     * Dereferenced with !! by sendText, sendKeyedPacket and parts of handlePacket; sendText does
     * so even before it checks the connection.
     */
    var sendQueue : TextSendQueue? = null
    /**
     * Suppresses repeated keyboard-open events; see the "io" branch of handlePacket.
     */
    var throttle : Debouncer? = null

    /**
     * Only context, this transport and ip reach SetupCoroutine; the adb argument is not passed on.
     */
    override suspend fun connect(context: Context, ip: String, adb: String?) {
        withContext(Dispatchers.IO, SetupCoroutine(context, this, ip))
    }

    override suspend fun reconnect() {
        withContext(Dispatchers.IO, ReconnectCoroutine(this))
    }

    /**
     * Closes the pairing session, reports a "User stopped" failure on the handler thread, then
     * reconnects; the socket connection itself is not closed here.
     */
    override suspend fun stop() {
        val error = Exception("User stopped")
        session?.close()
        handler!!.post { listener?.onConnectionFailed(error, false) }
        reconnect()
    }

    /**
     * Closes the socket, then joins the pairing and connection threads, so the call blocks until
     * they end. If openApp stored a launch time less than 4500 ms ago, the listener is asked to
     * reconnect; otherwise it gets onFailure. A drop 3 s after a launch reconnects, while one 5 s
     * after fails. A missing preference reads as 0 and so takes the failure path.
     */
    fun onDisconnected(e: Exception) {
        closeConnection()
        session?.close()
        try { session?.join() }
        catch (ignored: Exception) {}
        try {  connection?.join() }
        catch (ignored: Exception) { }
        var acPref: SharedPreferences? = App.getPreferences().prefs
        val last = acPref?.getLong("last_app_set", 0L) ?: 0L
        if (System.currentTimeMillis() - last < 4500) // 4.5 seconds
        {
            listener?.onReconnectRequested()
        } else {
            listener?.onFailure(e)
        }
    }

    /**
     * Returns true only when a connection exists, its thread is alive, its socket reports
     * connected and its running flag is set. closeConnection clears the thread and the flag, so
     * this returns false afterwards.
     */
    override fun isConnected(): Boolean {
        val d = connection
        if (d == null) return false

        val t = d.thread
        if (t == null || !t.isAlive) return false

        return d.socket?.isConnected == true && d.running
    }

    /**
     * Forwards the PIN to the pairing session; with no session nothing happens.
     */
    override suspend fun sendPairingCode(pin: String) {
        session?.exchangeKeyMaterial(pin)
    }

    // Closes the socket and stops the connection threads
    fun closeConnection() {
        // Each close step has its own try, so a failure in one still lets the later ones run. The
        // object stays in the connection field; only its socket, thread and running flag are
        // cleared.
        val d = connection ?: return
        try {
            val s = d.socket
            s?.close()
        } catch (ignored: Exception) {
        }
        try {
            val t = d.thread
            t?.interrupt()
        } catch (ignored: Exception) {
        }

        try {
            d.interrupt()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        d.thread = null
        d.socket = null
        d.running = false
    }

    /**
     * Sends raw bytes with no framing. A failed send is reported as onStopVoiceCommand, while a
     * missing connection sends nothing and reports nothing.
     */
    override fun sendBytes(byteArray: ByteArray) {
        try {
            connection?.send(byteArray)
        } catch (e: Exception) {
            listener?.onStopVoiceCommand() // notify failure
        }
    }



    // Opens an app by package name
    override fun openApp(packageName: String, b: ClickCallback) {
        val cur = connection
        if (cur == null) {
            b.invoke(Exception("ERROR: No client"))
            return
        }

        // store current time before launching app
        var acPref: SharedPreferences? = App.getPreferences().prefs
        // The time is stored before the send, even if the send then fails; onDisconnected reads it
        // to choose between reconnect and failure.
        acPref?.edit()?.putLong("last_app_set", System.currentTimeMillis())?.apply()

        val client = connection!!
        try {
            // The "f" entry is a header template of at least six bytes. Bytes 0, 3 and 5 are
            // raised by the package name's byte count and bytes 1, 2 and 4 are copied, so for a
            // five-byte name an h[0] of 10 becomes 15. A missing entry makes the cast throw, and b
            // receives that exception.
            val h = JsonStore.lookup("f") as ByteArray
            val packageBytes = packageName.toByteArray(Charsets.UTF_8)
            // Encoding to Base64 and decoding again gives back the same bytes, so roundTripBytes
            // equals packageBytes.
            val roundTripBytes = Base64.decode(Base64.encodeToString(packageBytes, Base64.NO_WRAP), Base64.DEFAULT)

            val final = h[0] + roundTripBytes.size
            val final2 = h[3] + roundTripBytes.size
            val final3 = h[5] + roundTripBytes.size

            // Each Int sum is cut to one byte by toByte.
            var content = byteArrayOf(final.toByte(), h[1], h[2], final2.toByte(), h[4], final3.toByte())
            content = content + roundTripBytes

            client.send(content)
            b.invoke(null)
        } catch (e: Exception) {
            b.invoke(e)
        }
    }

    /**
     * Sends a frame carrying keyA and keyB, which handlePacket learns from incoming packets. If
     * the connection or either key is missing, it returns without calling b.
     */
    override fun sendKeyedPacket(b: ClickCallback) {
        val cur = connection
        val keyA = ByteConstants.keyA
        val keyB = ByteConstants.keyB
        if (cur == null || keyA == null || keyB == null){
            return
        }

        sendQueue!!.run {
            // Because run is inline, this return leaves sendKeyedPacket itself, so a missing
            // "ts_prefix" entry also ends without calling b.
            val h = JsonStore.lookup("ts_prefix") as? ByteArray ?: return
            // Inserting at the front in reverse yields [total, AA, 01, inner size, 08, keyB, 10,
            // keyA, 1A, prefix size, prefix]. keyA and keyB go in as stored, without length bytes
            // of their own.
            val packet = h.toMutableList()
            packet.add(0, packet.size.toByte())
            packet.add(0, 0x1A)
            //keyA
            packet.addAll(0, keyA.toMutableList())
            packet.add(0, 0x10)
            //keyB
            packet.addAll(0, keyB.toMutableList())
            packet.add(0, 0x08)
            packet.add(0, packet.size.toByte())
            packet.add(0, 0x01)
            packet.add(0, 0xAA.toByte())
            packet.add(0, (packet.size).toByte())

            try {
                cur.send(packet.toByteArray())
                b.invoke(null)
            } catch (e: Exception) {
                b.invoke(e)
            }
        }
    }

    // Sends a key code, then the same packet again with its last byte set to 2
    override fun sendKey(value: Int, fake: Boolean, completion: ClickCallback) {
        val cur = connection
        val keyTags = JsonStore.lookup("nke") as? ByteArray
        if (cur == null || keyTags == null){
            completion.invoke(Exception("ERROR: No client!"))
            return
        }

        var encoded: ByteArray
        // require runs outside the try, so a negative code throws IllegalArgumentException out of
        // sendKey instead of reaching completion.
        require(value >= 0) { "Value must be non-negative" }

        // Codes are written low seven bits first, with the high bit set on every byte but the
        // last. For 200: adjusted is 72, remainder 72 and overflow 0, giving (72-128) = 0xC8 and
        // then 0x01. KEYCODE_SEARCH (84) and KEYCODE_POWER (26) take the one-byte path.
        if (value < 128) {
            // 1 byte if in 0-127 range
            encoded = byteArrayOf(value.toByte())
        } else {
            // Multi-byte encoding
            // For larger values primarily in 128-16383 range
            val adjusted = value - 128
            val remainder = (adjusted % 128).toByte()
            val overflow = (adjusted / 128).toByte()

            encoded = byteArrayOf(
                (remainder - 128).toByte(),
                (overflow + 1).toByte()
            )
        }

        // Frame is [total, keyTags[3], inner length, keyTags[2], encoded key, keyTags[0], 1]. keyTags
        // must hold at least four bytes, and keyTags[1] is not read.
        var payload = mutableListOf(keyTags[0], 1.toByte())
        payload.addAll(0, encoded.toMutableList())
        payload.add(0, keyTags[2])
        payload.add(0, payload.size.toByte())
        payload.add(0, keyTags[3])
        payload.add(0, payload.size.toByte())

        // With fake set, the calling thread sleeps 900 ms between the two sends. An exception from
        // either send goes to completion, and if the second fails the first has already gone out.
        try {
            cur.send(payload.toByteArray())
            if (fake){
                Thread.sleep(900)
            }

            payload[payload.size - 1] = 2
            cur.send(payload.toByteArray())
            completion.invoke(null)
        } catch (e : Exception) {
            completion.invoke(e)
        }
        return
    }

    override fun pressPower(b: ClickCallback) {
        sendKey(KeyEvent.KEYCODE_POWER, false, b)
    }

    override fun sendText(text: String, b: ClickCallback) {
        val cur = connection
        // A null sendQueue throws here, before the missing-connection error could reach b.
        val queue = sendQueue!!
        if (cur == null){
            b.invoke(Exception("Error: Missing resources"))
            return
        }

        val keyA = ByteConstants.keyA
        val keyB = ByteConstants.keyB
        val data = text.toByteArray(Charsets.UTF_8)


        // The direct frame is used unless both keys are known and AppConfig.packageName names that
        // package. handlePacket sets that value when it sees the ime1/ime2 packet and overwrites
        // it when an app-name packet arrives, which switches text back to the direct frame.
        if (keyA == null || keyB == null || AppConfig.packageName != "com.google.android.katniss") {
            val h = JsonStore.lookup("g_n") as? ByteArray
            // If h is missing or not exactly five bytes, nothing is sent and b gets an error.
            if (h != null && h.size == 5) {
                // Wraps the text from the inside out, each step adding a tag byte or a length byte

                val finalpacket = byteArrayOf(data.size.toByte()) + data
                // For "hi" the sizes run 3, 4, 5 up to 11, and the sent array has 12 bytes: [11,
                // h4, h3, 8, h2, 6, h1, 4, h0, 2, 'h', 'i']. h3 and h4 sit side by side with no
                // length byte between them.
                val final2 = byteArrayOf(h[0]) + finalpacket
                val final3 = byteArrayOf(final2.size.toByte()) + final2
                val final4 = byteArrayOf(h[1]) + final3
                val final5 = byteArrayOf(final4.size.toByte()) + final4
                val final6 = byteArrayOf(h[2]) + final5
                val final7 = byteArrayOf(final6.size.toByte()) + final6
                val final8 = byteArrayOf(h[3]) + final7
                val final9 = byteArrayOf(h[4]) + final8
                val final10 = byteArrayOf(final9.size.toByte()) + final9

                try {
                    cur.send(final10)
                    b.invoke(null)
                } catch (e: Exception) {
                    b.invoke(e)
                }
            } else {
                b.invoke(Exception("Error: Missing resources"))
            }
        } else {
            // b is told of success once the text is queued, before any send result. The ack branch
            // of handlePacket is what polls the head and calls sendNext again.
            queue.queue.offer(data)
            queue.sendNext()
            b.invoke(null)
        }
    }


    // Dispatches an incoming packet by its header bytes
    fun handlePacket(packetArray: ByteArray) {
        // Branches are tried in order and only the first match runs. The heartbeat test needs
        // exactly three bytes with 0x42 at index 1. The tag-pair tests further down accept the
        // pair at index 1-2 or at 2-3.
        if (packetArray.size == 3 && packetArray[1] == 0x42.toByte()) {
            // Heartbeat: echo the received value back
            try {
                val cur = connection
                if (cur != null) {
                    // readFrame receives the connection as well as the packet. After two bytes are
                    // dropped, the echo is taken from the next byte plus the varint bytes that
                    // follow it. It is then framed as [outer size, 74, inner size, echo]. Any
                    // exception here is handled as a lost connection through onDisconnected.
                    val data = ProtoReader.readFrame(packetArray, cur)
                    data.removeFirst()
                    data.removeFirst()
                    val echo = (byteArrayOf(data.removeFirst()) + ProtoReader.readVarintBytes(data)).toMutableList()
                    echo.add(0, echo.size.toByte())
                    echo.add(0, 74)
                    echo.add(0, echo.size.toByte())
                    cur.send(echo.toByteArray())
                }
            } catch (e: Exception) {
                onDisconnected(Exception("HB Failure: ${e.localizedMessage}"))
            }

        } else if ((JsonStore.lookup("ic") as? ByteArray)?.let { Arrays.equals(packetArray, it) } == true) {
            // The "ic" and "io" entries must equal the whole packet byte for byte, not just a
            // prefix.
            listener?.onCloseKeyboard()

        } else if ((JsonStore.lookup("io") as? ByteArray)?.let { Arrays.equals(packetArray, it) } == true) {
            val debouncer = throttle!!
            // While pending is set, further "io" packets return from handlePacket at once; the
            // flag clears after delayMillis on the debouncer's own handler. Several matching
            // packets within that window yield one onOpenKeyboard, delivered 500 ms later on
            // handler.
            synchronized(debouncer) {
                if (debouncer.pending) return
                debouncer.pending = true
                debouncer.handler.postDelayed({ synchronized(debouncer) { debouncer.pending = false } }, debouncer.delayMillis)
            }
            handler!!.postDelayed({ listener?.onOpenKeyboard() }, 500L)

        } else if (packetArray.size > 3 && (packetArray[1] == 0xF2.toByte() && packetArray[2] == 1.toByte() || packetArray[2] == 0xF2.toByte() && packetArray[3] == 1.toByte())) {
            val cur = connection
            if (cur != null) {
                // Reads the session key and an optional trailing string. A parse error is printed
                // and yields null, and then no key, ack or state change follows.
                val parsed: Pair<ByteArray, String?>? = try {
                    val data = ProtoReader.readFrame(packetArray, cur)
                    data.removeFirst()
                    data.removeFirst()
                    ProtoReader.skipVarint(data)
                    data.removeFirst()
                    val key = ProtoReader.readVarintBytes(data)

                    if (data.size == 0) {
                        Pair(key, null)
                    } else {
                        data.removeFirst()
                        ProtoReader.skipVarint(data)
                        // The Base64 round trip returns the same bytes, so decoded is simply the
                        // remaining data.
                        val decoded = Base64.decode(Base64.encodeToString(data.toByteArray(), Base64.DEFAULT), Base64.DEFAULT)
                        Pair(key, String(decoded, Charsets.UTF_8))
                    }
                } catch (e: Exception) {
                    println(e.localizedMessage)
                    null
                }

                if (parsed != null) {
                    val key = parsed.first
                    // stopVoice later builds its stop frame around this key.
                    VoiceSession.sessionKey = key
                    val ack = JsonStore.lookup("j31") as? ByteArray

                    // The ack is laid out as [total, F2, 01, inner size, 08, key, ack bytes].
                    // Without a "j31" entry no ack is sent, but the session is still marked
                    // active. The send sits outside any try, so a send failure leaves handlePacket
                    // before active is set.
                    if (ack != null) {
                        val ackPacket = ack.toMutableList()
                        ackPacket.addAll(0, key.toMutableList())
                        ackPacket.add(0, 0x08)
                        ackPacket.add(0, ackPacket.size.toByte())
                        ackPacket.add(0, 0x01)
                        ackPacket.add(0, 0xF2.toByte())
                        ackPacket.add(0, ackPacket.size.toByte())

                        // acknowledge the packet
                        cur.send(ackPacket.toByteArray())
                    }

                    VoiceSession.active = true
                    listener?.onStartVoiceCommand()
                }
            }

        } else if (packetArray.size > 3 && (packetArray[1] == 0xFA.toByte() && packetArray[2] == 1.toByte() || packetArray[2] == 0xFA.toByte() && packetArray[3] == 1.toByte())) {
            // The stop event only clears the local flag and notifies the listener; nothing is sent
            // back.
            VoiceSession.active = false
            listener?.onStopVoiceCommand()

        } else if (packetArray.size > 3 && (packetArray[1] == 0xB2.toByte() && packetArray[2] == 1.toByte() || packetArray[2] == 0xB2.toByte() && packetArray[3] == 1.toByte())) {
            // Reply to a queued text, from which keyA and then keyC are read. The byte after the
            // first varint picks the path: 0x12 reads keyA after one varint and a byte, while
            // anything else first skips two bytes, a varint and another byte.
            val queue = sendQueue!!
            val cur = connection
            if (cur != null) {
                try {
                    val data = ProtoReader.readFrame(packetArray, cur)
                    data.removeFirst()
                    data.removeFirst()
                    ProtoReader.skipVarint(data)
                    val field1TagData = data.removeFirst()

                    val keyA = if (field1TagData == 0x12.toByte()) {
                        ProtoReader.skipVarint(data)
                        data.removeFirst()
                        ProtoReader.readVarintBytes(data)
                    } else {
                        data.removeFirst()
                        data.removeFirst()
                        ProtoReader.skipVarint(data)
                        data.removeFirst()
                        ProtoReader.readVarintBytes(data)
                    }
                    ByteConstants.keyA = keyA
                    data.removeFirst()
                    // After keyA one byte is dropped. A varint is then read as a count of bytes to
                    // skip, one more byte is dropped, and keyC is read from there.
                    val rest = ArrayList(data.drop(ProtoReader.toInt(ProtoReader.readVarintBytes(data))))
                    rest.removeFirst()
                    ByteConstants.keyC = ProtoReader.readVarintBytes(rest)
                } catch (e: Exception) {
                    println("- WARNING: Error reading props from the text ack message!")
                    println(e.localizedMessage)
                    // On a parse failure the queue is still released below, so the texts queued
                    // after this one go out.
                }
            }

            // Release the queue and send the next queued text
            TextSendQueue.awaitingAck = false
            // The queue is released whether or not the reply parsed or a connection exists, so
            // each reply reaching this branch advances the queue by one entry.
            queue.queue.poll()
            queue.sendNext()

        } else {
            val ime1 = JsonStore.lookup("ime1") as? ByteArray
            val ime2 = if (ime1 != null) JsonStore.lookup("ime2") as? ByteArray else null
            // ime2 is looked up only when ime1 exists, and the packet must contain both byte
            // sequences somewhere, not at a fixed offset.
            val shouldParse = ime1 != null && ime2 != null &&
                    ProtoReader.containsBytes(packetArray, ime1) && ProtoReader.containsBytes(packetArray, ime2)

            if (shouldParse) {
                val cur = connection
                sendQueue!!
                // This value switches sendText to its queued path once keyA and keyB are known. It
                // is set even with no connection and before any parsing succeeds.
                AppConfig.packageName = "com.google.android.katniss"
                if (cur != null) {
                    try {
                        val data = ProtoReader.readFrame(packetArray, cur)
                        data.removeFirst()
                        data.removeFirst()
                        // This varint is read and discarded. The next one, minus 10, becomes the
                        // number of bytes skipped after keyB.
                        ProtoReader.toInt(ProtoReader.readVarintBytes(data))
                        data.removeFirst()
                        val length = ProtoReader.toInt(ProtoReader.readVarintBytes(data)) - 10
                        data.removeFirst()
                        ByteConstants.keyB = ProtoReader.readVarintBytes(data)
                        val rest = ArrayList(data.drop(length))

                        val marker = JsonStore.lookup("ackt_atf") as? ByteArray
                        if (marker != null) {
                            // Locate the first occurrence of the marker
                            var index = -1
                            val bytes = rest.toByteArray()
                            for (i in bytes.indices) {
                                if (bytes.size - i >= marker.size && bytes.copyOfRange(
                                        i,
                                        i + marker.size
                                    ).contentEquals(marker)
                                ) {
                                    index = i
                                    break
                                }
                            }

                            // With no match the tail is empty, so reading fields fails into the
                            // catch block and only keyB from this packet is kept.
                            val tail = if (index >= 0) bytes.sliceArray(index until bytes.size) else ByteArray(0)
                            val fields = ArrayList(tail.drop(marker.size))
                            ProtoReader.skipVarint(fields)
                            fields.removeFirst()
                            ByteConstants.keyA = ProtoReader.readVarintBytes(fields)
                            fields.removeFirst()
                            ByteConstants.keyC = ProtoReader.readVarintBytes(fields)
                        }
                    } catch (e: Exception) {
                        println("- WARNING: Error reading props from the ime first message!")
                        println(e.localizedMessage)
                    }
                }

            } else {
                // Packet carrying the current app name
                val appNameMarker = JsonStore.lookup("ime1") as? ByteArray
                // The first two bytes of the ime1 entry serve as a tag pair at index 1-2 or 2-3.
                // This branch is reached only when the packet lacks ime1 or ime2 content.
                val hasAppName = appNameMarker != null && packetArray.size > 3 &&
                        (packetArray[1] == appNameMarker[0] && packetArray[2] == appNameMarker[1] || packetArray[2] == appNameMarker[0] && packetArray[3] == appNameMarker[1])

                if (hasAppName) {
                    val cur = connection
                    if (cur != null) {
                        // readFrame runs outside the try, so an exception from it leaves
                        // handlePacket.
                        val data = ProtoReader.readFrame(packetArray, cur)
                        try {
                            data.removeFirst()
                            data.removeFirst()
                            ProtoReader.skipVarint(data)
                            data.removeFirst()
                            ProtoReader.skipVarint(data)
                            data.removeFirst()
                            val length = ProtoReader.toInt(ProtoReader.readVarintBytes(data))

                            // A declared length larger than the remaining bytes is only printed,
                            // and packageName keeps its old value. Otherwise the first length
                            // bytes become the name that sendText compares against.
                            if (data.size < length) {
                                print("ERROR: Couldn't parse the app name as too big")
                            } else {
                                val decoded = Base64.decode(Base64.encodeToString(data.take(length).toByteArray(), Base64.DEFAULT), Base64.DEFAULT)
                                AppConfig.packageName = String(decoded, Charsets.UTF_8)
                            }
                        } catch (e: Exception) {
                            println("Error parsing app name: ${e.localizedMessage}")
                        }
                    }
                }
            }
        }
    }

}
