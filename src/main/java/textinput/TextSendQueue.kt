/*
 * Sends queued texts one at a time. sendNext writes the head but leaves it in the queue, and it
 * sends nothing more while awaitingAck is set.
 */
package textinput

import app.tv.pairing.VoiceTransport
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Texts waiting to go to the TV's keyboard one by one: the head goes out, and the next only once
 * the TV has acknowledged it (VoiceTransport.handlePacket clears [awaitingAck] and drops the head).
 */
class TextSendQueue(private val transport: VoiceTransport) {
    val queue = ConcurrentLinkedQueue<ByteArray>()

    fun sendNext() {
        if (awaitingAck) return
        val next = queue.peek() ?: return
        awaitingAck = true
        // One length byte goes before the text, and toByte keeps only the low 8 bits, so a
        // 300-byte text gets the prefix 44.
        transport.sendBytes(byteArrayOf(next.size.toByte()) + next)
    }

    /**
     * awaitingAck lives in the companion object, so every queue instance shares one flag.
     */
    companion object {
        /** Set while a text waits for the TV's acknowledgement. */
        @Volatile
        var awaitingAck = false
    }
}
