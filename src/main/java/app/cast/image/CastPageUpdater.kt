/*
 * Shows a rendered page and, when a previously connected device is stored, sends that page to it
 * as a JPEG link. The first binding block fades the page image in. The server block starts the
 * media server if needed, stores the compressed bytes and MIME type in AppConfig, and sends a
 * CastFileLink command. The last blocks refresh the page counter and navigation buttons, then
 * cancel the load job, dismiss the progress dialog and stop the shimmer.
 */
package app.cast.image

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.analytics.AnalyticsEvent
import app.config.AppConfig
import app.media2.MediaFileServer
import app.remote.command.CastFileLink
import popup.BaseView as BottomSheetDialog
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import media.picker.DocumentAsset

class CastPageUpdater(private val activity: FileConversionFragment, private val bitmap: Bitmap, private val mediaItem: DocumentAsset, private val pageCount: Int, private val context: Context) {
    fun update() {
        activity.binding?.let { binding ->
            binding.pageImageView.alpha = 0f
            binding.viewFlipper.displayedChild = 1
            Glide.with(binding.pageImageView).load(bitmap).into(binding.pageImageView)
            config.AppConfig.fadeIn(15, 0L, binding.pageImageView, null)
        }
        val host = activity.baseActivity
        if (host != null) {
            val server = activity.mediaServer
            if (server != null) {
                // selectedIndex is zero-based, so index 2 gives page 3.
                val pageNumber = activity.selectedIndex + 1
                val pageTitle = "Page $pageNumber/$pageCount"
                mediaItem.castedPageTitle = pageTitle
                val file = File(mediaItem.fullNameWithExtension2)
                // For a file named report.pdf at index 2 this yields report_3, which becomes the
                // image name in the URL.
                val name = "${file.nameWithoutExtension}_$pageNumber"
                val lastDevice = com.bumptech.glide.d.p().getString("cast_last_connected_device", null)
                // With no stored device the server is left untouched and no cast command is sent.
                if (lastDevice != null) {
                    (server as MediaFileServer).let {
                        if (!it.isAlive) it.start()
                    }
                    // The cast device fetches the page image from the local image server
                    val url = "http://$lastDevice:9222/serve/image/$name.jpeg"
                    val compressFormat = Bitmap.CompressFormat.JPEG
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // Quality 100 keeps the full JPEG quality, and the bytes replace whatever
                    // AppConfig.imageBytes held before.
                    bitmap.compress(compressFormat, 100, byteArrayOutputStream)
                    AppConfig.imageBytes = byteArrayOutputStream.toByteArray()
                    // CompressFormat.JPEG has the name JPEG, so the MIME type becomes image/jpeg.
                    AppConfig.mimeType = "image/${compressFormat.name.lowercase()}"
                    host.sendCommand(CastFileLink(mediaItem, url), AnalyticsEvent.CAST_FILE, null)
                }
            }
        }
        val selectedIndex = activity.selectedIndex
        activity.binding?.let { binding ->
            val pageNumberText = (selectedIndex + 1).toString()
            val dimensionPixelSize = activity.resources.getDimensionPixelSize(2131165295)
            val font = ResourcesCompat.getFont(context, 2131296259)!!
            val accentColor = ContextCompat.getColor(context, 2131099739)
            val textColor = ContextCompat.getColor(context, 2131099737)
            val pageText = "Page $pageNumberText [of $pageCount]"
            binding.currentPageTv.text = pageText
            // With 5 pages, index 4 hides the next button because 4 is not greater than 4.
            activity.binding?.nextPageButton?.visibility = if (pageCount - 1 > selectedIndex) View.VISIBLE else View.INVISIBLE
            activity.binding?.previousPageButton?.visibility = if (selectedIndex != 0) View.VISIBLE else View.INVISIBLE
            config.AppConfig.fadeIn(14, 500L, binding.pageNavigationContainer, null)
        }
        // Runs after both UI blocks and the cast send, whether or not a device was found.
        activity.loadJob?.cancel(null)
        activity.progressDialog?.let { dialog ->
            dialog.dismiss()
        }
        activity.binding?.let { binding ->
            binding.shimmer.shimmerLayout.stopShimmer()
        }
    }

}
