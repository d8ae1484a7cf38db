package app.cast

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsEvent
import app.channel.MediaChannel
import app.config.AppConfig
import app.contract.CastContract
import app.files.MediaFiles
import app.media.CastMediaFragment
import app.media.ThumbnailLoader
import app.media2.MediaFileServer
import app.playback.PlaybackCommand
import app.remote.command.VoiceCommandMediaPlaybackButton
import app.remote.command.VoiceCommandVideo
import app.transcode.TranscodeSession
import app.transport.ChannelHandler
import com.bumptech.glide.d
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.picker.Asset
import media.picker.CastConnectionFragment
import media.picker.VideoAsset
import voice.MediaPlaybackIntent
import java.io.File

class CastPresenter : CastContract.Presenter {
    var view: CastContract.View? = null
    lateinit var binding: ChannelHandler

    /** Cancels the running loop and then runs the progress-dialog task. */
    override fun onCancel() {
        cancelBusyWaitAndEndMediaQueue(true)
    }

    fun cancelBusyWaitAndEndMediaQueue(endQueue: Boolean) {
        // The holder's value is itself a holder whose value is the session; a null session skips
        // the cancel flag.
        val session = (binding.secondary as MediaChannel).value as TranscodeSession?
        session?.loop?.cancelled = true
        if (endQueue) {
            // The dialog task only runs when the queue is to be ended.
            dismissProgressDialog()
        }
    }

    fun dismissProgressDialog() {
        val view = view ?: return
        (view as CastConnectionFragment).progressDialog?.let {
            (view as CastMediaFragment).lifecycleScope.launch(Dispatchers.Main) { it.dismiss() }
        }
    }

    /** Returns false after cancelling while the progress dialog is present, true otherwise. */
    override fun handleBackPressed(): Boolean {
        val view = view
        // Cancels only while a progress dialog is shown.
        if (view != null && (view as CastConnectionFragment).progressDialog != null) {
            cancelBusyWaitAndEndMediaQueue(true)
            return false
        }
        return true
    }

    override fun castImage(
        imageView: ImageView,
        asset: Asset,
    ) {
        // 255 × 0.65 = 165.75, truncated to 165, so MULTIPLY scales each colour channel to about
        // 65% and keeps alpha.
        val grey = (255f * 0.65f).toInt()
        imageView.colorFilter = PorterDuffColorFilter(Color.argb(255, grey, grey, grey), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Renames a "_processing" file to its "_transcoded" name and, when the file belongs to the current
     * video asset, casts the renamed file.
     */
    fun onMediaRenamed(file: File) {
        val view = view ?: return
        val context = view.context ?: return
        val currentMedia = (view as CastMediaFragment).currentMedia ?: return
        if (currentMedia !is VideoAsset) return

        // Null when the rename fails.
        var renamedFile: File? = File(file.parent, file.name.replace("_processing", "_transcoded"))
        // The rename happens before the ownership check below, so any file passed in is renamed.
        // On failure the name is dropped so the error branch runs.
        if (!file.renameTo(renamedFile)) {
            renamedFile = null
        }

        val internalFile = File(context.filesDir, MediaFiles.relativePath(currentMedia))
        // Creates missing parent folders; the result is not checked.
        internalFile.parentFile?.mkdirs()

        val assetFile = MediaFiles.prepareOutputFile(context, currentMedia)
        // Only react to files that belong to the current asset.
        if (internalFile != file && assetFile != file) return

        if (renamedFile != null) {
            // Runs the dialog task before the video is sent.
            dismissProgressDialog()
            sendVideoToCast(context, Uri.fromFile(renamedFile), currentMedia, view)
        } else {
            // Reached only for a file of the current asset whose rename failed.
            reportError(Exception("Error: unexpected file rename change (34)"))
        }
    }

    /** Casts [asset]: a rotated landscape video is transcoded first, any other is cast as it is. */
    suspend fun sendVideoToCast(context: Context, asset: VideoAsset) = ThumbnailLoader(this, context, asset).load()

    fun reportError(e: Exception) {
        // Printed even when there is no view to show the error.
        println(e.localizedMessage)
        val view = view ?: return
        (view as CastConnectionFragment).progressDialog?.let {
            (view as CastMediaFragment).lifecycleScope.launch(Dispatchers.Main) { it.showError(e) }
        }
    }

    companion object {
        /**
         * Serves the video through the local file server and sends its URL to the last connected cast device.
         * Starts the server when it is not running; does nothing without a host, a server or a device address.
         */
        @JvmStatic
        fun sendVideoToCast(
            context: Context,
            videoFileUri: Uri,
            asset: VideoAsset,
            callback: CastContract.View,
        ) {
            val host = (callback as CastConnectionFragment).baseActivity ?: return
            val server = (callback as CastMediaFragment).mediaServer ?: return

            val preferences = d.p()
            // Without a saved device address, nothing is started or sent.
            preferences.getString("cast_last_connected_device", null)?.let {
                val ip = it
                val fileServer = server as MediaFileServer
                // The server is started before its URL is handed to the device.
                if (!fileServer.isAlive) fileServer.start()

                val nameWithoutExtension: String = File(asset.fullNameWithExtension).nameWithoutExtension
                val mime = context.contentResolver.getType(videoFileUri) ?: "video/mp4"
                // Falls back to "video/mp4" and "mp4" when the type or extension is unknown.
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "mp4"

                // The extension comes from the MIME type, not the file name: "clip.mov" with type
                // video/mp4 gives ".../serve/video/clip.mp4".
                val videoUrl = "http://$ip:9222/serve/video/$nameWithoutExtension.$extension"

                // Stored before the command is sent.
                AppConfig.videoUri = videoFileUri
                AppConfig.mimeType = mime

                host.sendCommand(
                    VoiceCommandVideo(asset, videoUrl),
                    AnalyticsEvent.CAST_VIDEO,
                    null,
                )
            }
        }

        /** Sends [media] through the host with the normal-button event; does nothing without a host. */
        @JvmStatic
        fun sendPlaybackCommand(
            view: CastContract.View,
            media: PlaybackCommand,
        ) {
            val host = (view as CastConnectionFragment).baseActivity ?: return
            val command = VoiceCommandMediaPlaybackButton(MediaPlaybackIntent(media.key))
            // No completion callback is passed.
            host.sendCommand(command, AnalyticsEvent.NORMAL_BUTTON, null)
        }
    }
}
