/*
 * Passes a loaded image to owner.showPreview together with the binding's preview view. Kind 0
 * expects a Bitmap and any other kind a Drawable. A null image leaves the preview untouched.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import databinding.CastMediaBinding

class PreviewImageSetter(private val owner: CastMediaFragment, private val binding: CastMediaBinding, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(image: Any?) {
        when (kind) {
            0 -> {
                // The cast has to match kind: a non-null value of the other type throws
                // ClassCastException.
                val bitmap = image as Bitmap?
                if (bitmap != null) {
                    val ivPreview = binding.previewIv
                    owner.showPreview(ivPreview, bitmap) } }
            else -> {
                val localDrawable = image as Drawable?
                if (localDrawable != null) {
                    val ivPreview = binding.previewIv
                    owner.showPreview(ivPreview, localDrawable) } }
        }
    }
}
