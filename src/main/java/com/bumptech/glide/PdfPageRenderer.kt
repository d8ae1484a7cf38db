/*
 * Opens a renderer over the descriptor, then the requested page, and draws that page into a new
 * bitmap of the page's own size. Both are closed by use blocks, the page first, so the descriptor
 * is released even if rendering throws. An index outside the document makes openPage throw.
 */
package com.bumptech.glide

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

/** PDF pages as images. */
object PdfPageRenderer {
    /**
     * Renders page [index] of the PDF in [descriptor] on white and returns it with the page
     * count; the descriptor is closed.
     */
    @JvmStatic
    fun render(descriptor: ParcelFileDescriptor, index: Int): Pair<Bitmap, Int> =
        PdfRenderer(descriptor).use { renderer ->
            renderer.openPage(index).use { page ->
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                // The page paints only its content, so the bitmap is filled white first instead of
                // staying transparent.
                bitmap.eraseColor(Color.WHITE)
                // With no clip or transform, the page fills the entire bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // The page count is read while the renderer is still open.
                bitmap to renderer.pageCount
            }
        }
}
