/*
 * Gets a picked video ready for casting on behalf of a CastPresenter. If MediaFiles already has a
 * result file for the item, the code only calls onMediaRenamed. Otherwise it reads the video's
 * width, height and rotation with MediaMetadataRetriever and opens its content descriptor. A
 * landscape-encoded video turned 90 or 270 degrees goes, with the output path, to the linked
 * MediaChannel. Any other video is sent straight to the cast through the presenter's view.
 * Failures from opening the file onward go to the presenter's reportError.
 */
package app.media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

import app.cast.CastPresenter
import app.channel.MediaChannel
import app.files.MediaFiles
import media.picker.VideoAsset

class ThumbnailLoader(private val owner: CastPresenter, private val context: Context, private val item: VideoAsset) {

    suspend fun load() {
        val file = MediaFiles.resultFile(context, item)
        // An existing result file skips all metadata reading and file opening.
        if (file.exists()) {
            owner.onMediaRenamed(file)
        } else {
            val outputFile = MediaFiles.prepareOutputFile(context, item)
            val videoUri = Uri.parse(item.uriString4)
            val channel = owner.binding
            val presenter = channel.primary as CastPresenter?
            val linkedChannel = channel.secondary as MediaChannel
            linkedChannel.primary = channel
            val mediaMetadataRetriever = MediaMetadataRetriever()
            // This probe runs before the try block, so an exception here reaches the caller
            // instead of reportError.
            mediaMetadataRetriever.setDataSource(context, videoUri)
            // toIntOrNull gives null when a dimension is missing or not numeric, and a null
            // dimension selects the direct path. For example, 1920x1080 with rotation "90" goes to
            // the channel, while 1080x1920 with "90", or 1920x1080 with "0", is cast directly.
            val videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            mediaMetadataRetriever.release()
            try {
                val parcelDescriptor = context.getContentResolver().openFileDescriptor(videoUri, "r")
                // A missing ParcelFileDescriptor, or one without a descriptor, closes whatever was
                // opened and reports an error instead of casting.
                if (parcelDescriptor?.fileDescriptor == null) {
                    parcelDescriptor?.close()
                    presenter?.reportError(java.lang.Exception("Error: file error"))
                } else {
                    val fileDescriptor = parcelDescriptor.fileDescriptor
                    outputFile.delete()
                    val path = outputFile.path
                    val mediaMetadataRetriever2 = MediaMetadataRetriever()
                    mediaMetadataRetriever2.setDataSource(context, videoUri)
                    val rotation = mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    mediaMetadataRetriever2.release()
                    // Only rotated landscape-encoded videos go through the channel; others are cast as they are
                    if (!(rotation == "90" || rotation == "270") || videoHeight == null || videoWidth == null || videoWidth <= videoHeight) {
                        if (presenter != null) {
                            // The direct path needs the presenter's view, its context and a
                            // VideoAsset as currentMedia. If any of them is missing, nothing is
                            // sent.
                            presenter.view?.let {
                                val context2 = it.context
                                if (context2 != null) {
                                    val media = (it as CastMediaFragment).currentMedia
                                    if (media != null && media is VideoAsset) {
                                        MediaFiles.prepareOutputFile(context2, media)
                                        presenter.dismissProgressDialog()
                                        CastPresenter.sendVideoToCast(context2, videoUri, media, it) } } } }
                    } else {
                        // The channel receives the still-open descriptor and the output path, and
                        // the descriptor is closed right after this call returns.
                        linkedChannel.setValue(fileDescriptor, path) }
                    // Both paths are done with the descriptor once they return.
                    parcelDescriptor.close() } }
            catch (e: Exception) {
                // This catch covers descriptor opening, the rotation probe and both hand-off
                // paths.
                presenter?.reportError(e)
            }
        }
    }
}
