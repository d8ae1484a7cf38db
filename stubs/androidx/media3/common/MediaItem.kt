// Stand-in for androidx.media3 (not served by the registries here): a media item is its URI.
package androidx.media3.common

import android.net.Uri

/**
 * Keeps only the URI, as a property of its own; media3 holds it in the item's localConfiguration.
 */
class MediaItem private constructor(val uri: Uri) {
    companion object {
        @JvmStatic
        fun fromUri(uri: Uri): MediaItem = MediaItem(uri)
    }
}
