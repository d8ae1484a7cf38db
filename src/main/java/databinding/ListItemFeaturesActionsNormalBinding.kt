/*
 * Holds one menu row's views as handed in: a red dot view, an optional image, a selection
 * indicator and the title. getRoot returns rootView, the only way callers reach the row's layout.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView

/** A row of the top bar's menus (layout list_item_features_actions_normal), made by ItemInflater. */
class ListItemFeaturesActionsNormalBinding(
    private val rootView: ConstraintLayout,
    val newFeatureRedDot: RoundView,
    val optionalIV: AppCompatImageView,
    val selectedItemIndicatorIV: AppCompatImageView,
    val titleTV: AppCompatTextView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView
}
