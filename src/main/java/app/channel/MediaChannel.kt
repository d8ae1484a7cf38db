/*
 * Refuses to transcode: setValue ignores its source and output path and only reports a failure to
 * the cast presenter it reaches through the owning ChannelHandler.
 */
package app.channel

import app.cast.CastPresenter
import app.transport.ChannelHandler
import java.io.FileDescriptor

/**
 * The transcoder channel of a cast presenter: it would write a rotated landscape video, upright,
 * to the given path; [value] holds the running TranscodeSession. No transcoder is part of this
 * app, so such a video is reported to the presenter as an error instead.
 */
class MediaChannel {
    // The ChannelHandler that owns this channel
    var primary: Any? = null
    var value: Any? = null

    fun setValue(source: FileDescriptor, outputPath: String) {
        // When primary or the handler's own primary is null, nothing is reported.
        val presenter = (primary as ChannelHandler?)?.primary as CastPresenter?
        presenter?.reportError(Exception("Error: this video cannot be transcoded for casting"))
    }
}
