/*
 * Wraps either remote-select layout behind one type. The views are typed loosely, and extraView is
 * Any, so both kinds fit; kind tells callers which set was bound.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R

/**
 * The remote-select screen's views: the screen (kind 0: root, ad container, carousel part, back
 * icon) and its carousel part (kind 1: root, carousel, page indicator, "?" icon).
 */
class RemoteSelectBinding(
    val rootLayout: View,
    val listView: View,
    val extraView: Any,
    val iconView: View,
    val kind: Int,
) : ViewBinding {

    override fun getRoot(): View = rootLayout

    companion object {
        @JvmStatic
        fun bind(view: View): RemoteSelectBinding {
            // The carousel part's three children are checked in order. id is updated before each
            // lookup, so the exception names the first one that is absent.
            var id = R.id.remotesRV
            val list = ViewBindings.findChildViewById<View>(view, id)
            if (list != null) {
                id = R.id.indicatorView
                val indicator = ViewBindings.findChildViewById<View>(view, id)
                if (indicator != null) {
                    id = R.id.tvQuestionMark
                    val questionMark = ViewBindings.findChildViewById<View>(view, id)
                    // bind always yields kind 1, holding the carousel, indicator and question-mark
                    // views; a kind 0 binding must be built through the constructor.
                    if (questionMark != null) return RemoteSelectBinding(view, list, indicator, questionMark, 1)
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
