/*
 * Holds the settings screen's views. recyclerView and toolbar are typed only as View, so callers
 * must cast them, and kind is stored as given.
 */
package databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The views of the settings screen (layout activity_settings): its list and toolbar. */
class SettingsBinding(
    private val rootLayout: ConstraintLayout,
    val recyclerView: View,
    val toolbar: View,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootLayout
}
