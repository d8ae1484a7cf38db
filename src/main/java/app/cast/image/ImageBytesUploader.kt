/*
 * Passes the asset and bytes to the fragment's uploadFile, suspending until it returns.
 */
package app.cast.image

import media.picker.DocumentAsset

class ImageBytesUploader(private val activity: FileConversionFragment, private val mediaItem: DocumentAsset, private val imageBytes: ByteArray) {
    suspend fun upload() {
        activity.uploadFile(mediaItem, imageBytes)
    }
}
