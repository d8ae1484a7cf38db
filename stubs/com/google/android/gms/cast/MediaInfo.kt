// Stand-in for Play services' cast framework (not served by the registries here): a media item to
// load on a cast device. Only the members that the app calls.
package com.google.android.gms.cast

class MediaInfo private constructor(
    val contentId: String,
    val streamType: Int,
    val contentType: String?,
    val metadata: MediaMetadata?,
    val contentUrl: String?,
) {
    class Builder(private val contentId: String) {
        private var streamType = STREAM_TYPE_NONE
        private var contentType: String? = null
        private var metadata: MediaMetadata? = null
        private var contentUrl: String? = null

        fun setStreamType(streamType: Int) = apply { this.streamType = streamType }
        fun setContentType(contentType: String?) = apply { this.contentType = contentType }
        fun setMetadata(metadata: MediaMetadata?) = apply { this.metadata = metadata }
        fun setContentUrl(contentUrl: String?) = apply { this.contentUrl = contentUrl }
        fun build() = MediaInfo(contentId, streamType, contentType, metadata, contentUrl)
    }

    companion object {
        const val STREAM_TYPE_NONE = 0
        const val STREAM_TYPE_BUFFERED = 1
    }
}
