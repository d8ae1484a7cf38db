/*
 * Builds the view binding for one normal row of the top bar's list. It inflates
 * list_item_features_actions_normal, attaches it to the parent only when asked, looks up the four
 * child views the binding needs and wraps them together with the root. The object is itself a
 * function taking (LayoutInflater, ViewGroup?, Boolean), so it can be passed wherever such an
 * inflater function is expected.
 */
package app.topbar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import databinding.ListItemFeaturesActionsNormalBinding

object ItemInflater : (LayoutInflater, ViewGroup?, Boolean) -> ListItemFeaturesActionsNormalBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): ListItemFeaturesActionsNormalBinding {
        // Inflation never attaches by itself, so the same root is built either way and is added to
        // the parent separately just below.
        val root = inflater.inflate(R.layout.list_item_features_actions_normal, parent, false)
        if (attachToParent) {
            // A null parent with attachToParent set to true throws here.
            parent!!.addView(root)
        }

        // Every lookup is mandatory: a layout lacking any of these ids fails at once with the
        // resource name in the message, not later when the binding is used.
        val newFeatureRedDot = ViewBindings.findChildViewById<RoundView>(root, R.id.newFeatureRedDot)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.newFeatureRedDot)}")
        val leftIcon = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.optionalIV)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.optionalIV)}")
        val selectedItemIndicator = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.selectedItemIndicatorIV)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.selectedItemIndicatorIV)}")
        val contentTv =
            ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.titleTV)
                ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.titleTV)}")

        return ListItemFeaturesActionsNormalBinding(
            root as ConstraintLayout,
            newFeatureRedDot,
            leftIcon,
            selectedItemIndicator,
            contentTv
        )
    }
}
