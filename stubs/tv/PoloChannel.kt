// Stand-in for an Android TV set, for tests and runs: the remote channel of the old (POLO) kind.
//
// Mirrors the packets that the app builds (each is [1, type, 2-byte big-endian body length, body]):
//   type 0  configure   RemoteTask.run() kind 9: int 1, int 1, bytes 32 3 0 0, string identifier
//   type 2  key         Device.sendCommand(command, param): long sequence, int param (0 down,
//                       1 up: RemoteSession.sendKeyPress / sendSleep send 0 then 1), int key code
//   type 18 text        RemoteSession.sendTextPayload: byte 3, string text, int 0
//   type 13 voice start ContainerViewModel.run() index 0: int 8000, int 16, int 2
// A string is byte 0, int length, the bytes; or byte 1 for null (as the app writes it).
//
// The app counts itself configured only once a reply is decoded (TcpMessageHandler message 5 ->
// SessionHolder.Decoder.decode, then Device.onConfigureSuccess(protocolVersion, deviceModel, ...)),
// in the same packet form:
//   type 1  configure ok  int protocol version (1), string device model (the TV's name)
package stubs.tv

import java.io.DataInputStream
import java.io.EOFException
import java.nio.ByteBuffer

internal class PoloChannel(private val tv: StandInTv, private val connection: RemoteConnection) {

    fun run() {
        val input = DataInputStream(connection.socket.inputStream.buffered())
        while (true) {
            val version = input.read()
            if (version < 0) return
            val type: Int
            val body: ByteArray
            try {
                type = input.readUnsignedByte()
                body = ByteArray(input.readUnsignedShort())
                input.readFully(body)
            } catch (e: EOFException) {
                tv.record("packet cut short")
                return
            }
            try {
                handle(version, type, ByteBuffer.wrap(body))
            } catch (e: RuntimeException) {
                tv.record("packet type $type unreadable ${TvPairing.hex(body)}")
            }
        }
    }

    private fun handle(version: Int, type: Int, body: ByteBuffer) {
        when (type) {
            0 -> {
                val major = body.int
                val minor = body.int
                repeat(4) { body.get() }
                val id = readString(body)
                tv.record("configure id=$id version=$major.$minor")
                connection.write(configureOk())
            }
            2 -> {
                body.long // sequence number
                val param = body.int
                val code = body.int
                tv.record(keyEvent(code, param))
            }
            18 -> {
                body.get() // sub-type 3
                tv.record("text ${readString(body) ?: ""}")
            }
            13 -> {
                val rate = body.int
                val bits = body.int
                val format = body.int
                tv.record("voice start rate=$rate bits=$bits format=$format")
            }
            else -> {
                val bytes = ByteArray(body.remaining()).also { body.get(it) }
                tv.record("packet type $type version $version ${TvPairing.hex(bytes)}")
            }
        }
    }

    private fun keyEvent(code: Int, param: Int): String = when (param) {
        0 -> "key $code down"
        1 -> "key $code up"
        else -> "key $code action $param"
    }

    private fun readString(body: ByteBuffer): String? {
        if (body.get().toInt() != 0) return null
        val bytes = ByteArray(body.int)
        body.get(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    private fun configureOk(): ByteArray {
        val model = tv.name.toByteArray(Charsets.UTF_8)
        val buffer = ByteBuffer.allocate(4 + 4 + 1 + 4 + model.size)
        buffer.put(1.toByte())
        buffer.put(1.toByte())
        buffer.putShort((buffer.capacity() - 4).toShort())
        buffer.putInt(1)
        buffer.put(0.toByte())
        buffer.putInt(model.size)
        buffer.put(model)
        return buffer.array()
    }
}
