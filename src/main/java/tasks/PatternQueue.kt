/*
 * Hands out playbacks of IR patterns one at a time, in list order.
 */
package tasks

import app.dispatch.WavePattern
import app.remote.audio.PcmPlaybackHandler
import app.tasks.MultiPurposeWorker

/** IR patterns to play through the headset jack one after the other by [worker]. */
class PatternQueue(private val worker: MultiPurposeWorker, patterns: List<WavePattern>) {
    /**
     * Each nextPlayback call consumes one pattern; an empty list gives null on the first call.
     */
    private val pending = ArrayDeque(patterns)

    /** The playback of the next pattern, or null when every pattern has played. */
    fun nextPlayback(): PcmPlaybackHandler? =
        pending.removeFirstOrNull()?.let { MultiPurposeWorker.buildPlayback(worker, it) }
}
