package app.dispatch3

import app.analytics.AnalyticsEvent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import app.config.AppConfig
import app.contract.CastContract
import app.dialogs.ConnectingView
import app.dialogs.ConnectionCallback
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import app.media2.MediaFileServer
import app.remote.command.VoiceCommandSendAsset
import com.bumptech.glide.d
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import media.picker.Asset
import media.picker.CastConnectionFragment
import media.picker.PhotoAsset

/**
 * One class plays many roles, chosen by kind, and target holds a different object for each role:
 * kind 0 is the cast session of a photo (target: the cast screen), kind 19 the callback of the
 * remote screen's connecting banner. The roles that nothing builds stand in
 * TypedDispatcherBranches.kt, out of the build.
 */
class TypedDispatcher : CastContract.Presenter, ConnectionCallback {
    var target: Any? = null

    // Selects which role this instance plays
    val kind: Int

    /**
     * Leaves target null. It has to be assigned before any method that casts it to a non-null
     * type, or that cast throws.
     */
    constructor(kind: Int, ignored: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun onCancel() {
        AppConfig.imageBytes = null
    }

    override fun castImage(imageView: ImageView, asset: Asset) {
        // Clears any color filter on the view
        imageView.colorFilter = null
        val drawable = imageView.drawable
        val currentBitmap: Bitmap? =
            if (drawable is BitmapDrawable) drawable.bitmap else null

        // Every missing piece on this chain ends the call silently: no bitmap drawable, no session
        // holder, no sender, no connection or no stored device address.
        if (currentBitmap != null) {
            val imageAsset: PhotoAsset = asset as PhotoAsset
            // A null screen is allowed and skips the cast.
            val screen = target as CastConnectionFragment?
            if (screen != null) {
                val host = screen.baseActivity
                if (host != null) {
                    val server = screen.mediaServer
                    if (server != null) {

                        val ipStr = d
                            .p()
                            .getString("cast_last_connected_device", null)

                        if (ipStr != null) {
                            val fileServer = server as MediaFileServer

                            // Start the server if it isn't running yet.
                            if (!fileServer.isAlive) {
                                fileServer.start()
                            }

                            // The file name gets ".jpg" to match the JPEG encoding below.
                            val imageUrl = "http://" + ipStr + ":9222/serve/image/" + File(imageAsset.fullNameWithExtension).nameWithoutExtension + ".jpg"

                            val format = Bitmap.CompressFormat.JPEG
                            val baos = ByteArrayOutputStream()

                            // Quality 30 on the 0..100 JPEG scale trades detail for a smaller
                            // payload.
                            currentBitmap.compress(format, 30, baos)


                            // The bytes and MIME type ("image/jpeg") are set before the request is
                            // sent, so they are in place when the request goes out. onCancel()
                            // clears the bytes again.
                            AppConfig.imageBytes = baos.toByteArray()
                            AppConfig.mimeType = "image/" + format.name.lowercase(Locale.ROOT)


                            host.sendCommand(
                                VoiceCommandSendAsset(imageAsset, imageUrl),
                                AnalyticsEvent.CAST_IMAGE,
                                null
                            )
                        }
                    }
                }
            }
        }

    }

    override fun handleBackPressed(): Boolean {
        return true
    }

    /** Kind 19: the action button of the remote screen's connecting banner opens its device sheet. */
    override fun onActionClicked(view: ConnectingView) {
        when (kind) {
            19 -> (target as SmartOnlineContainerActivity).showDeviceDialog()
        }
    }
}
