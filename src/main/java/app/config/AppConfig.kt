/*
 * Holds what the media file server serves in volatile fields, so a write on one thread is seen by
 * reads on others.
 */
package app.config

import android.net.Uri

/**
 * What the media file server serves: the bytes of the image being cast, the content URI of the
 * video being cast, and the MIME type of the item last set.
 */
object AppConfig {
    @Volatile
    var imageBytes: ByteArray? = null

    @Volatile
    var videoUri: Uri? = null

    @Volatile
    var mimeType: String? = null
}
