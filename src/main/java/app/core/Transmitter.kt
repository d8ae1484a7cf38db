/*
 * Sends IR patterns, given in microseconds, either through the phone's ConsumerIrManager or as
 * audio for a headset-jack dongle. create picks the implementation from a TransmitterTypes value
 * and throws for any other value. Callers run start, which fails when no blaster exists, before
 * transmit. The audio path turns durations into carrier cycles, pairs them and queues a single
 * WavePattern on a MultiPurposeWorker.
 */
package app.core

import android.content.Context
import android.hardware.ConsumerIrManager
import android.media.AudioManager
import app.dispatch.TransmitterTypes
import app.dispatch.WavePattern
import app.irlog.IrLogger
import app.pattern.TransmitPattern
import app.remote.audio.AudioFocusHandler
import app.signals.PulsePair
import app.tasks.MultiPurposeWorker
import tasks.PatternQueue

/** Sends IR patterns; [create] makes the transmitter of a TransmitterTypes kind. */
abstract class Transmitter(protected val logger: IrLogger) {
    /** Makes the transmitter ready; throws when it cannot send. */
    abstract fun start()

    abstract fun transmit(pattern: TransmitPattern)

    companion object {
        @JvmStatic
        fun create(type: Int, logger: IrLogger, context: Context): Transmitter = when (type) {
            TransmitterTypes.ACTUAL -> BlasterTransmitter(context, logger)
            TransmitterTypes.AUDIO -> AudioTransmitter(context, logger)
            else -> throw IllegalStateException("No IR transmitter on this phone")
        }
    }
}

/** The phone's IR blaster; it takes the pattern in microseconds. */
class BlasterTransmitter(context: Context, logger: IrLogger) : Transmitter(logger) {
    private val manager = context.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager?

    override fun start() {
        if (manager == null || !manager.hasIrEmitter()) throw IllegalStateException("The phone has no IR blaster")
    }

    override fun transmit(pattern: TransmitPattern) {
        // Relies on start having passed, since manager is asserted non-null here; the pattern must
        // hold an IntArray or the cast throws.
        manager!!.transmit(pattern.frequency, pattern.pattern as IntArray)
    }
}

/** An IR dongle on the headset jack: each pattern is played as sound, one after the other. */
class AudioTransmitter(context: Context, logger: IrLogger) : Transmitter(logger) {
    private val worker = MultiPurposeWorker(AudioFocusHandler().apply {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The dongle needs the loudest sound to light its LEDs.
        volumePercent = 100
    }, 2)

    override fun start() {}

    /** [pattern] in microseconds, as the blaster takes it. */
    override fun transmit(pattern: TransmitPattern) {
        val micros = pattern.pattern as IntArray
        // At 38000 Hz, 1000 µs gives 1000 * 38000 / 1000000 = 38 cycles. The Long product keeps
        // durations above about 56 ms from overflowing Int before the division.
        val cycles = IntArray(micros.size) { (micros[it].toLong() * pattern.frequency / 1000000L).toInt() }
        // Cycles pair up as on and off counts. An odd count gives the last pair an off count of 0,
        // so 5 counts make 3 pairs.
        play(WavePattern.of(pattern.frequency, Array((cycles.size + 1) / 2) {
            PulsePair(cycles[2 * it], cycles.getOrElse(2 * it + 1) { 0 })
        }))
    }

    fun play(pattern: WavePattern) {
        logger.info("Playing ${pattern.pulses.size} pulses")
        worker.setSession(PatternQueue(worker, listOf(pattern)))
    }
}
