/*
 * Renders IR carrier audio. render emits units × unitSamples stereo frames of 4 bytes each, and
 * phase carries over between calls.
 */
package app.synth

/**
 * Renders 16-bit stereo PCM for an IR dongle on the headset jack: each unit is one sine period of
 * [unitSamples] samples, the right channel the left one inverted, so the dongle's two LEDs flash
 * in turn.
 */
class SineSynth {
    var phase = 0
    var sampleRate = 44100
    var unitSamples = 1
    var amplitude = 0

    /** [units] periods of sound ([mode] 1) or of silence (any other mode). */
    fun render(units: Int, mode: Int): ByteArray {
        val frames = units * unitSamples
        // Each frame holds the left sample and then the right, 16 bits each. units 3 with
        // unitSamples 4 gives 12 frames, which is 48 bytes.
        val out = ByteArray(frames * 4)
        // With unitSamples 2 and amplitude 1000, mode 1 gives left samples of 1000 and then -1000
        // for each unit, and right samples of -1000 and then 1000.
        for (i in 0 until frames) {
            // Sampled half a sample off the zero crossings, so even two samples a period reach the
            // peaks.
            val value = if (mode == 1) (amplitude * Math.sin(2 * Math.PI * (phase + 0.5) / unitSamples)).toInt() else 0
            // Phase advances during silence too, so a burst that follows a gap can start partway
            // through a period.
            phase = (phase + 1) % unitSamples
            putSample(out, i * 4, value)
            putSample(out, i * 4 + 2, -value)
        }
        return out
    }

    private fun putSample(out: ByteArray, at: Int, value: Int) {
        // Clamped to the 16-bit range, so an amplitude above 32767 clips at the peaks.
        val sample = Math.max(-32768, Math.min(32767, value))
        // Low byte first, then high byte: little-endian.
        out[at] = sample.toByte()
        out[at + 1] = (sample shr 8).toByte()
    }
}
