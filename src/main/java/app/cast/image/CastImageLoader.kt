/*
 * Builds the cast preview for one document page: TempPdfWriter's write runs on the IO dispatcher
 * and yields a bitmap and page count, which CastPageUpdater then applies on the main thread.
 */
package app.cast.image

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.picker.DocumentAsset

class CastImageLoader(private val activity: FileConversionFragment, private val mediaItem: DocumentAsset, private val imageBytes: ByteArray?) {
    suspend fun load() {
        // Without a context nothing is written or shown, so the load ends silently.
        val context = activity.context ?: return
        val result = withContext(Dispatchers.IO) { TempPdfWriter(imageBytes, context, activity, mediaItem).write() }
        // A null result from the writer stops here, before any UI update.
        if (result == null) return
        withContext(Dispatchers.Main) {
            CastPageUpdater(activity, result.first, mediaItem, result.second, context).update()
        }
    }
}
