/*
 * Holds the device search screen's views, passed in already found, so the screen reaches them by
 * field. The two RecyclerViews are availableDevicesRV and myDevicesRV, and loadingIndicator,
 * emptyStateText and noDevicesContainer cover the other states. Unlike most bindings here, the
 * root is the public field container, which getRoot returns.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView

/** The views of the device search screen (layout activity_search). */
class SearchBinding(
    val container: ConstraintLayout,
    val adsContainer: FrameLayout,
    val availableDevicesRV: RecyclerView,
    val emptyStateText: AppCompatTextView,
    val helpBtn: AppCompatTextView,
    val loadingIndicator: ProgressBar,
    val manualDeviceContainerView: ConstraintLayout,
    val myDevicesRV: RecyclerView,
    val myDevicesTv: AppCompatTextView,
    val noDevicesContainer: ConstraintLayout,
    val powerButton: AppCompatTextView,
    val scrollView: ScrollView,
    val channelBtn: AppCompatImageView,
    val toolbar: AppToolbarView,
    val remoteTypeText: AppCompatTextView,
    val topTitleTV: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = container
}
