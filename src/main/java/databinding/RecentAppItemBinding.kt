/*
 * Binds a recent-app tile's icon and label to an inflated view, and throws when the layout lacks
 * either one.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R

/** A tile of the recent apps row (list_item_recent_app): the app's icon and name. */
class RecentAppItemBinding(
    private val rootView: LinearLayout,
    val iv: AppCompatImageView,
    val label: AppCompatTextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): RecentAppItemBinding {
            // id always holds the ID being looked up, so the exception below names the first
            // missing view: iv when the icon is absent, else label.
            var id = R.id.iv
            val iv = ViewBindings.findChildViewById<AppCompatImageView>(view, id)
            if (iv != null) {
                id = R.id.label
                val label = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
                // The cast assumes the tile's root is a LinearLayout; any other root throws
                // ClassCastException.
                if (label != null) return RecentAppItemBinding(view as LinearLayout, iv, label)
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
