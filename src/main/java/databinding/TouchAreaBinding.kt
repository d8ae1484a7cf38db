/*
 * Holds the touchpad tab's views, passed in already found, and kind, which is stored as given. The
 * strip overlay is not held: container looks it up on rootView on every read. It returns null when
 * the layout has no stripOverlay view.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.onlinecontainer.features.touchpad.TouchPadSurfaceView
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView

/**
 * The touchpad tab (fragment_touch_pad): the content below the top bar ([topSpacer]), the
 * quick-action strip, the surface that takes the swipes, its icon and the strip's edit button.
 */
class TouchAreaBinding(
    private val rootView: ConstraintLayout,
    val topSpacer: ConstraintLayout,
    val topStripView: TopStripView,
    val touchPadIcon: AppCompatImageView,
    val touchPadSurface: TouchPadSurfaceView,
    val holdButton: AppCompatTextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The layer over the tab that the top strip's editor is shown in (stripOverlay). */
    val container: ConstraintLayout? get() = rootView.findViewById(com.bravovik.remoteforandroidtv.R.id.stripOverlay)
}
