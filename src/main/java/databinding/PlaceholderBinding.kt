/*
 * Binds a top-strip placeholder from one required child, the add text view stripItemAdd, and its
 * ConstraintLayout root.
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

/** An empty slot of the top strip (layout top_strip_placeholder); its "+" shows in edit mode. */
class PlaceholderBinding(private val rootView: ConstraintLayout, val addTV: AppCompatTextView) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Passes parent and attach straight to LayoutInflater.inflate and binds whatever view it
         * returns.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): PlaceholderBinding =
            bind(inflater.inflate(R.layout.top_strip_placeholder, parent, attach))

        @JvmStatic
        fun bind(view: View): PlaceholderBinding {
            // Throws with stripItemAdd's resource name if it is not a descendant of view; view
            // itself is skipped by the search.
            val addTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.stripItemAdd)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.stripItemAdd))
            // Casts view to ConstraintLayout, so a root of another type throws ClassCastException.
            return PlaceholderBinding(view as ConstraintLayout, addTV)
        }
    }
}
