/*
 * A Glide CustomViewTarget. It puts a loaded drawable into the image view and then runs the
 * onLoaded runnable from RemoteIconCallbacks. Failed loads and clears leave the view as it is and
 * run nothing. RemoteIconCallbacks only carries values, and this target reads only onLoaded.
 */
package ui.remote

import android.graphics.drawable.Drawable
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The remote tab's picture being loaded: [onButtonClick] takes the clicks of the buttons laid over
 * it in [buttonsContainer], and [onLoaded] runs once the picture shows.
 */
class RemoteIconCallbacks(
    val onButtonClick: (String) -> Unit,
    val buttonsContainer: RelativeLayout,
    val onLoaded: Runnable,
    val flags: Int,
)

/** Shows the loaded remote picture in [view], then runs [RemoteIconCallbacks.onLoaded]. */
class RemoteIconTarget(view: AppCompatImageView, private val callbacks: RemoteIconCallbacks) :
    CustomViewTarget<AppCompatImageView, Drawable>(view) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view.setImageDrawable(resource)
        // onLoaded runs after the drawable is set, so it can rely on the picture already being in
        // the view.
        callbacks.onLoaded.run()
    }

    /**
     * A failed load shows no error drawable and never runs onLoaded.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceCleared(placeholder: Drawable?) {}
}
