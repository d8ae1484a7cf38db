package app.cast2

import android.content.Context
import app.cast3.CastSessionHelper
import app.config.AppConfig
import media.picker.PhotoAsset
import app.tasks.MultiPurposeWorker
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.common.internal.Preconditions
import com.bravovik.remoteforandroidtv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class CastMediaCoroutine(
    private val connectionHolder: MultiPurposeWorker, private val callback: (Exception?) -> Unit,
    private val context: Context, private val mediaItem: PhotoAsset, private val streamUrl: String
) {

    suspend fun cast() {
        val savedDeviceIp = com.bumptech.glide.d.p().d("last_connection_attempt_device_ip", null)
        val ctx = context
        val onResult = callback
        // With no saved device IP, the callback gets a disconnected-session error and nothing is
        // cast.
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

        // With no configured content type, the callback gets null, the same value as success, and
        // nothing is cast.
        val contentType = AppConfig.mediaContentType ?: return callback.invoke(null)
        val date = mediaItem.date3
        // The subtitle formats the media date with the device locale, or the current time when the
        // item has no date.
        val subtitle = if (date != null)
            SimpleDateFormat("EEE, MMM d, HH:mm", Locale.getDefault()).format(date)!!
        else SimpleDateFormat("EEE, MMM d, HH:mm", Locale.getDefault()).format(
            Date()
        )!!
        val title = mediaItem.fullNameWithExtension3

        val url = streamUrl
        val metadata = f1.n_2(0)
        f1.n_2.i("com.google.android.gms.cast.metadata.TITLE")
        metadata.b.putString("com.google.android.gms.cast.metadata.TITLE", title)
        f1.n_2.i("com.google.android.gms.cast.metadata.SUBTITLE")
        metadata.b.putString("com.google.android.gms.cast.metadata.SUBTITLE", subtitle)
        // A new random content id is made on every call.
        val contentId: String = UUID.randomUUID().toString()

        val builder = MediaInfo(
            contentId, 0, contentType, metadata, -1L, null,
            null, null, null, null, null, null, -1L, null, url, null, null
        )
        val loadRequest = f1.m_2(
            builder, null, true,
            -1L, 1.0, null, null, null, null, null, null, 0L
        )
        // Throws unless this runs on the main thread.
        Preconditions.checkMainThread("Must be called from the main thread.")
        if (!castSession.A()) {
            h1.i_2.s()
        } else {
            h1.i_2.B(h1.l_2(castSession, loadRequest, 1))
        }
        // The callback gets null whichever branch ran above.
        onResult.invoke(null)
    }
}
