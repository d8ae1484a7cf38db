/*
 * Renders the page at the owner's current selected index from a PDF. When bytes are present they
 * are written to a temp file in the cache directory and opened read-only; otherwise the asset's
 * URI string is opened through the content resolver.
 */
package app.cast.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import media.picker.DocumentAsset

class TempPdfWriter(private val bytes : ByteArray?, private val context : Context, private val owner : FileConversionFragment, private val fileAsset : DocumentAsset) {

    fun write(): Pair<Bitmap, Int>? {
        val index = owner.selectedIndex

        return if (bytes != null) {
            try {
                // The temp file is deleted only after render returns. An IOException thrown while
                // writing or rendering is printed and gives null.
                val tempFile = File.createTempFile("tempPdf", "pdf", context.cacheDir).apply { FileOutputStream(this).use { fos -> fos.write(bytes) } }
                com.bumptech.glide.PdfPageRenderer.render(ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY), index).also { tempFile.delete() }
            } catch (e: IOException) { e.printStackTrace(); null } }
        else context.contentResolver.openFileDescriptor(Uri.parse(fileAsset.uriString), "r")?.let { descriptor -> com.bumptech.glide.PdfPageRenderer.render(descriptor, index) }
    }
}
