/*
 * Runs one queued job: kind 3 sends report through channel, and every other kind returns without
 * doing anything.
 */
package app.task

import app.input.InputChannels
import app.report.InputReport

/** A job of the headset-jack channel; [kind] 3 sends [report]. */
class ChannelTask(private val kind: Int, private val channel: InputChannels, private val report: InputReport) : Runnable {
    override fun run() {
        when (kind) {
            3 -> channel.send(report)
        }
    }
}
