/*
 * Turns a key report into an NEC pulse train and plays it through an AudioTransmitter. send builds
 * and plays one frame, target holds the ChannelTask that dispatch runs, and a null report clears
 * it. get keeps one instance per process.
 */
package app.input

import android.content.Context
import app.core.AudioTransmitter
import app.dispatch.WavePattern
import app.irlog.IrLogger
import app.report.InputReport
import app.signals.PulsePair
import app.task.ChannelTask

/**
 * The headset jack's IR channel: a key report is played as an NEC frame on a 38 kHz carrier
 * through the IR dongle.
 */
class InputChannels private constructor(context: Context) {
    /** The task that [dispatch] runs. */
    var target: Any? = null
    /**
     * Because the application context is used, the singleton holds no Activity.
     */
    private val transmitter = AudioTransmitter(context.applicationContext, IrLogger("InputChannels", 0))

    /**
     * target must be a ChannelTask or null; any other type throws ClassCastException here.
     */
    fun dispatch() {
        (target as ChannelTask?)?.run()
    }

    /** Plays [report]; a null report ends the key press, so the channel drops its task. */
    fun send(report: InputReport?) {
        if (report == null) {
            synchronized(this) { target = null }
            return
        }
        // One address byte is followed by its inverse, as NEC has it; each byte then its inverse.
        val address = report.sections[0].keys.map { it.value }
        // Example: address [0x04] and command keys [0x08] give the bytes [0x04, 0xFB, 0x08, 0xF7].
        // Two or more address bytes are sent unchanged.
        val bytes = (if (address.size == 1) listOf(address[0], address[0].inv() and 0xFF) else address) +
            report.sections[1].keys.flatMap { listOf(it.value, it.value.inv() and 0xFF) }
        val pulses = ArrayList<PulsePair>()
        pulses.add(PulsePair(LEADER_MARK, LEADER_SPACE))
        // Bits go least significant first, and a 0 bit's space equals its mark; four bytes give 32
        // pairs, or 34 with the leader and the stop.
        for (byte in bytes) for (bit in 0 until 8) {
            pulses.add(PulsePair(BIT_MARK, if ((byte shr bit) and 1 == 1) ONE_SPACE else BIT_MARK))
        }
        // This final mark closes the space of the last bit.
        pulses.add(PulsePair(BIT_MARK, BIT_MARK))
        transmitter.play(WavePattern.of(CARRIER, pulses.toTypedArray()))
    }

    companion object {
        /**
         * Each timing below is its duration times 38,000: 4.5 ms gives 171 cycles, and 1687 µs
         * gives about 64.
         */
        private const val CARRIER = 38000
        // NEC timings in cycles of the 38 kHz carrier: 9 ms and 4.5 ms leader, 562 µs marks, a
        // 1687 µs space for a 1 bit.
        private const val LEADER_MARK = 342
        private const val LEADER_SPACE = 171
        private const val BIT_MARK = 21
        private const val ONE_SPACE = 64

        private var instance: InputChannels? = null

        /** The one channel, made with the first [context] given. */
        @JvmStatic
        fun get(context: Context?): InputChannels = instance ?: InputChannels(context!!).also { instance = it }
    }
}
