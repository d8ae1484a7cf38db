/*
 * Maps a video to two paths under the app's private files folder, one for the copy being written
 * and one for the finished copy; only prepareOutputFile creates the folder, so it must run before
 * writing.
 */
package app.files

import android.content.Context
import java.io.File
import media.picker.VideoAsset

/**
 * Where a video's transcoded copy is kept in the app's files: it is written as
 * `cast/videos/<name>_processing.mp4` and renamed to `..._transcoded.mp4` once complete.
 */
object MediaFiles {
    /**
     * Only the last extension is dropped: "clip.final.mov" gives
     * "cast/videos/clip.final_processing.mp4", and resultFile then gives
     * "cast/videos/clip.final_transcoded.mp4".
     */
    fun relativePath(asset: VideoAsset): String =
        "cast/videos/${File(asset.fullNameWithExtension).nameWithoutExtension}_processing.mp4"

    /** The file the transcoder writes, with its folder made. */
    fun prepareOutputFile(context: Context, asset: VideoAsset): File =
        File(context.filesDir, relativePath(asset)).also { it.parentFile?.mkdirs() }

    /** The finished copy; it exists only once a transcode has completed. */
    fun resultFile(context: Context, asset: VideoAsset): File =
        File(context.filesDir, relativePath(asset).replace("_processing", "_transcoded"))
}
