/*
 * Holds the top strip's views: itemsRV, the RecyclerView of strip items, along with its container
 * and the edit button. The root is typed only as View.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** The top strip (layout top_strip_view), bound by TopStripView. */
class TopStripBinding(
    private val rootView: View,
    val editBtn: AppCompatImageView,
    val itemsRV: RecyclerView,
    val itemsRVContainer: ConstraintLayout,
) : ViewBinding {

    override fun getRoot(): View = rootView
}
