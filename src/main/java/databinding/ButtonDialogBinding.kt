/*
 * Binds a dialog that shows a title, a subtitle, an optional image and one button with its own
 * label.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R

/**
 * Holds the root as a plain View, so callers get no layout type back from getRoot.
 */
class ButtonDialogBinding(
    private val rootView: View,
    val titleTV: AppCompatTextView,
    val subtitleTv: AppCompatTextView,
    val optionalIV: AppCompatImageView,
    val btn: ConstraintLayout,
    val tvButton: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Looks up the five children under view; any missing id makes its !! throw a
         * NullPointerException, and view itself is never checked or cast.
         */
        @JvmStatic
        fun bind(view: View) = ButtonDialogBinding(
            view,
            ViewBindings.findChildViewById(view, R.id.titleTV)!!,
            ViewBindings.findChildViewById(view, R.id.subtitleTv)!!,
            ViewBindings.findChildViewById(view, R.id.optionalIV)!!,
            ViewBindings.findChildViewById(view, R.id.btn)!!,
            ViewBindings.findChildViewById(view, R.id.tvButton)!!,
        )
    }
}
