/*
 * Inflates or binds a strip button and exposes its name text. inflate goes through bind, so both
 * paths run the same lookup and checks.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R

/** A button of the top strip (layout top_strip_item). */
class StripItemBinding(private val rootView: ConstraintLayout, val nameTV: AppCompatTextView) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * attach is passed straight to LayoutInflater.inflate, and whatever view that returns is
         * then bound.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): StripItemBinding =
            bind(inflater.inflate(R.layout.top_strip_item, parent, attach))

        @JvmStatic
        fun bind(view: View): StripItemBinding {
            // A missing stripItemName throws with the ID's resource name, and a root other than
            // ConstraintLayout fails the cast below.
            val nameTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.stripItemName)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.stripItemName))
            return StripItemBinding(view as ConstraintLayout, nameTV)
        }
    }
}
