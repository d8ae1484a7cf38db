/*
 * Loads a media item onto a connected cast session, as a suspend function run in a coroutine
 * scope. It reads the last saved device IP, finds the session connected to that IP, builds cast
 * metadata from the item's name and date, and sends a load request for the stream URL. Each path
 * ends in a single callback call. When no IP or session is found, the callback gets an exception
 * carrying the disconnected message. Otherwise it gets null.
 */
package app.cast2

import android.content.Context
import app.cast3.CastSessionHelper
import app.config.AppConfig
import media.picker.PhotoAsset
import app.tasks.MultiPurposeWorker
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.bravovik.remoteforandroidtv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class CastMediaCoroutine(
    private val connectionHolder: MultiPurposeWorker, private val callback: (Exception?) -> Unit,
    private val context: Context, private val mediaItem: PhotoAsset, private val streamUrl: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val savedDeviceIp = com.bumptech.glide.d.p().getString("last_connection_attempt_device_ip", null)
        val ctx = context
        val onResult = callback
        if (savedDeviceIp == null) {
            val msg = ctx.getString(R.string.notification_auth_session_disconnected_title)
            onResult.invoke(java.lang.Exception(msg))
            return
        }

        val castSessionHelper = connectionHolder.secondary as CastSessionHelper
        val castSession = CastSessionHelper.findConnectedSession(ctx, savedDeviceIp)
        if (castSession == null) {
            val msg = ctx.getString(R.string.notification_auth_session_disconnected_title)
            onResult.invoke(java.lang.Exception(msg))
            return
        }

        // With no MIME type in AppConfig, the callback gets null and no load request is sent.
        val contentType = AppConfig.mimeType ?: return callback.invoke(null)
        val date = mediaItem.date3
        // Uses the item's date when present, otherwise the current time. The pattern gives
        // weekday, month, day and 24-hour time in the default locale.
        val subtitle = if (date != null)
            SimpleDateFormat("EEE, MMM d, HH:mm", Locale.getDefault()).format(date)!!
        else SimpleDateFormat("EEE, MMM d, HH:mm", Locale.getDefault()).format(
            Date()
        )!!
        val title = mediaItem.fullNameWithExtension3

        val url = streamUrl
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC)
        metadata.putString(MediaMetadata.KEY_TITLE, title)
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)
        // A random UUID gives each load its own content id.
        val contentId: String = UUID.randomUUID().toString()

        val mediaInfo = MediaInfo.Builder(contentId).setStreamType(MediaInfo.STREAM_TYPE_NONE)
            .setContentType(contentType).setMetadata(metadata).setContentUrl(url).build()
        val loadRequest = MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true)
            .setCurrentTime(-1L).setPlaybackRate(1.0).build()
        castSession.load(loadRequest)
        // The callback gets null once the request is handed to the session.
        onResult.invoke(null)
    }
}
