/*
 * Glide target that forwards the loaded resource of type T, or null on failure, to a single
 * callback.
 */
package photo

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Hands an image loaded by Glide to [callback]: kind 0 a Bitmap, kind 1 a Drawable. A failed load
 * hands null.
 */
class PreviewTarget<T : Any>(private val callback: (Any?) -> Unit, private val kind: Int) : CustomTarget<T>() {
    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
        callback(resource)
    }

    /**
     * The error drawable is not passed on.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        callback(null)
    }

    /**
     * Nothing is released or passed on when Glide clears the target.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
