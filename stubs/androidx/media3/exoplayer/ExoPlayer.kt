// Stand-in for androidx.media3's ExoPlayer (not served by the registries here): a player that
// plays nothing. It keeps the item it was given and whether it was prepared, asked to play,
// stopped and released.
package androidx.media3.exoplayer

import android.content.Context
import androidx.media3.common.MediaItem

class ExoPlayer private constructor() {
    var mediaItem: MediaItem? = null
        private set
    var isPrepared = false
        private set
    var playWhenReady = false
    var isReleased = false
        private set

    fun setMediaItem(item: MediaItem) {
        mediaItem = item
    }

    fun prepare() {
        isPrepared = true
    }

    fun stop() {
        playWhenReady = false
    }

    fun release() {
        isReleased = true
    }

    /**
     * The context is ignored here; ExoPlayer's builder uses it to build its renderers.
     */
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build(): ExoPlayer = ExoPlayer()
    }
}
