/*
 * Groups a list row's root, icon and title with an Int kind; getRoot returns the layout given to
 * the constructor, and nothing here looks views up or checks them.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** A row of the apps tab's list (list_item_app): the app's icon and name. */
class AppItemBinding(
    private val rootView: ConstraintLayout,
    val icon: AppCompatImageView,
    val title: AppCompatTextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
