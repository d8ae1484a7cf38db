/*
 * Shows a dialog with an image and a clickable prompt about copying an image link to the
 * clipboard, then after a delay hands off to DialogRunnable to swap in a second prompt.
 * inflateBinding builds an ImageDialogBinding from the inflated layout. setupViews fills the
 * title, attaches the container's click listener and loads the image with Glide. showAnimated
 * starts the entry animation and schedules the swap.
 */
package ui.dialog

import com.bravovik.remoteforandroidtv.R

import android.content.Context
import android.os.Handler
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import config.AppConfig

import app.dispatch.GlideDefaults
import app.ui.dialogs.BaseDialog

import com.bumptech.glide.Glide

import databinding.ImageDialogBinding

import listeners.ImageDialogClickListener

import text.TextHelper

class ImageDialog(context: Context) : BaseDialog(context) {

    override val crashUniqueIdentifier: String
        get() = "cirisdv"

    override fun inflateBinding(): ViewBinding {
        // Inflating with this dialog as root returns the dialog itself, which the binding later
        // uses as its root.
        val view = View.inflate(context, 2131558486, this)
        var id = 2131361922
        val imageView = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131361922)
        if (imageView != null) {
            id = 2131361988
            val container = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131361988)
            if (container != null) {
                id = 2131361989
                // This view must be present, but it is not kept in the binding.
                if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131361989) != null) {
                    id = 2131362821
                    val titleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821)
                    if (titleTV != null) {
                        return ImageDialogBinding(view as ConstraintLayout, imageView, container, titleTV)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    var userOnOkClick: ((ImageDialog) -> Unit)? = null

    var mainHandler: Handler? = null

    override var lockOtherViews: Boolean = false

    override fun setupViews() {
        alpha = 0F
        // This title stays only until DialogRunnable's later step replaces it with the link
        // prompt.
        TextHelper.setText((binding as ImageDialogBinding).titleTV, R.string.would_you_like_to_copy_an_image_link_to_the_clipboard, null, null, 0, 0, 0, 126)
        (binding as ImageDialogBinding).container.setOnClickListener(ImageDialogClickListener(this, 3))
        Glide.with(this).load(2131820544).d(GlideDefaults.defaultOptions).into((binding as ImageDialogBinding).imageView)
    }

    override fun showAnimated(onEndCallback: Runnable?) {
        AppConfig.animate(12, 250L, this, onEndCallback)
        // View.getHandler is null while the view is not attached, and in that case the switch is
        // never scheduled; otherwise DialogRunnable step 0 runs 4000 ms after this call, running
        // alongside the 250 ms entry animation.
        handler?.postDelayed(DialogRunnable(this, 0), 4000L)
    }
}
