// Stand-in for Play services' cast framework (not served by the registries here): a request to
// load a media item. Only the members that the app calls.
package com.google.android.gms.cast

class MediaLoadRequestData private constructor(
    val mediaInfo: MediaInfo?,
    val autoplay: Boolean,
    val currentTime: Long,
    val playbackRate: Double,
) {
    class Builder {
        private var mediaInfo: MediaInfo? = null
        private var autoplay = true
        private var currentTime = -1L
        private var playbackRate = 1.0

        fun setMediaInfo(mediaInfo: MediaInfo?) = apply { this.mediaInfo = mediaInfo }
        fun setAutoplay(autoplay: Boolean) = apply { this.autoplay = autoplay }
        fun setCurrentTime(currentTime: Long) = apply { this.currentTime = currentTime }
        fun setPlaybackRate(playbackRate: Double) = apply { this.playbackRate = playbackRate }
        fun build() = MediaLoadRequestData(mediaInfo, autoplay, currentTime, playbackRate)
    }
}
