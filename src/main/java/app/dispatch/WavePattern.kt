/*
 * Holds pulses with a sample length derived from the carrier. At 38000 Hz, 4 * 44100 / 38000 = 4.
 * The floor of 2 takes over above 88200 Hz.
 */
package app.dispatch

import app.signals.PulsePair

/**
 * An IR code to play through the headset jack: its [pulses], and [length], the samples (at
 * 44.1 kHz) of two periods of the wave that drives the dongle at half the carrier frequency.
 */
class WavePattern(val length: Int, val pulses: Array<PulsePair>) {
    companion object {
        /** The pattern of [pulses] on a carrier of [frequency] Hz. */
        @JvmStatic
        fun of(frequency: Int, pulses: Array<PulsePair>): WavePattern =
            WavePattern(Math.max(2, 4 * 44100 / frequency), pulses)
    }
}
